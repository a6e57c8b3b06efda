package com.dalvito.maizhuanbao.resources;

public final class Manifest {

    public static final class permission {
        /**
         * The permission string ends with this app's package name, com.dalvito.maizhuanbao.
         */
        public static final String maizhuanbao = "getui.permission.GetuiService.com.dalvito.maizhuanbao";
    }
}
