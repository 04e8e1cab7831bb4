package com.syratia.in;

public final class Manifest {

    /**
     * Permission name strings scoped under the com.syratia.in package; a check using them must
     * match the declared name exactly.
     */
    public static final class permission {
        public static final String ACCESS_DOWNLOAD_MANAGER = "com.syratia.in.permission.ACCESS_DOWNLOAD_MANAGER";
        public static final String ACCESS_DOWNLOAD_MANAGER_ADVANCED = "com.syratia.in.permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED";
        public static final String C2D_MESSAGE = "com.syratia.in.permission.C2D_MESSAGE";
        public static final String SEND_DOWNLOAD_COMPLETED_INTENTS = "com.syratia.in.permission.SEND_DOWNLOAD_COMPLETED_INTENTS";
    }
}
