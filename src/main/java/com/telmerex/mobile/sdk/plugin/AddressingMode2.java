/*
 * Two addressing modes numbered 0 and 1; toString maps the number to text and appends any other
 * number to an unknown-mode label.
 */
package com.telmerex.mobile.sdk.plugin;

public enum  AddressingMode2 {
    ProjectIdMode (0),
    MobileAppIdMode (1);

    private final int mode;

    AddressingMode2(int mode) {
        this.mode = mode;
    }

    @Override
    public String toString() {
        switch (this.mode) {
            case 0: return  "Addressing mode Project Id";
            case 1: return  "Addressing Mode Mobile App Id";
            default: return "Unknown Addressing Mode "+ this.mode;
        }
    }
}
