package com.zenrodor.smartatiot.tuyadev.thermostat;

/**
 * The field ProgType defined the mode of the scheduler, and will be used to generate the right time data.
 *   Define a scheduler mode, which can set different number of periods per day.
 *   For 1, it is 6 periods per day.
 *   For 2, it is 4 periods per day.
 *   For 3, it is 2 periods per day.
 */
public class ProgType {
    public final static int P6    = 1;
    public final static int P4    = 2;
    public final static int P2    = 3;
    public final static int S3    = 4;
    public final static int DAY511 = 5;

    /**
     * Only P6, P4 and P2 have a fixed count. S3, DAY511 and unknown values return 0.
     */
    public static int getPeriods(int progType) {
        switch (progType) {
            case P6: return 6;
            case P4: return 4;
            case P2: return 2;
            default: return 0;
        }
    }

    public static int getProgType(int totalPeriods) {
        // Inverse of getPeriods. Any count other than 2, 4 or 6 returns 0.
        if (4 == totalPeriods)
            return P4;
        else if (6 == totalPeriods)
            return P6;
        else if (2 == totalPeriods)
            return P2;
        else
            return 0;
    }
}
