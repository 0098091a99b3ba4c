// Stand-in for the SlideDateTimePicker library's listener (com.github.jjobes), which no registry here serves.
package com.github.jjobes.slidedatetimepicker;

import java.util.Date;

public abstract class SlideDateTimeListener {
    public abstract void onDateTimeSet(Date date);

    public void onDateTimeCancel() {
    }
}
