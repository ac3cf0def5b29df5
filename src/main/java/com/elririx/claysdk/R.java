package com.elririx.claysdk;

public final class R {

    //========================== C T O R ===========================================================
    private R() {
    }

    //========================== I N N E R =========================================================
    public static final class string {

        public static int app_name = 2131886316;

        private string() {
        }
    }
}
