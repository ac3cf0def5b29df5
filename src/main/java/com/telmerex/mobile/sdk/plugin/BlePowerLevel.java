/*
 * BLE power levels numbered from High at 3 down to UltraLow at 0, opposite to declaration order,
 * so High has ordinal 0 but level 3; toString maps the level to text.
 */
package com.telmerex.mobile.sdk.plugin;

public enum BlePowerLevel {
    High(3),
    Medium(2),
    Low(1),
    UltraLow(0);

    private int level;

    BlePowerLevel(int level){
        this.level = level;
    }

    @Override
    public String toString() {
        switch(this.level)
        {
            case 0:  return "BLE lib Power Level Ultra Low";
            case 1:  return "BLE lib Power Level Low";
            case 2: return "BLE Lib Power Level Medium";
            case 3: return "BLE Lib Power Level High";
            default: return  "Unknown BLE Lib Power Level"+ this.level;
        }

    }
}
