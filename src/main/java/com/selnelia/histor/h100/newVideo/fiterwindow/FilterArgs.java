/*
 * Holds one filter choice as strings: duration bounds st and et, date bounds sd and ed, and mode;
 * the defaults equal what VideoFilterWindow builds for "all" time and date with mode 0.
 */
package com.selnelia.histor.h100.newVideo.fiterwindow;

public class FilterArgs {
    public String st = "0";
    public String et = "-1";
    public String sd = "-1";
    public String ed = "-1";
    public String mode = "0";

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FilterArgs)) {
            return false;
        }

        FilterArgs another = (FilterArgs) o;

        return st.equals(another.st)
                && et.equals(another.et)
                && sd.equals(another.sd)
                && ed.equals(another.ed)
                && mode.equals(another.mode)
                ;
    }

    @Override
    public String toString() {
        return "mode = " + mode
                + "  , st = " + st
                + " , et = " + et
                + " , sd = " + sd
                + " , ed = " + ed;
    }
}
