package com.milera.passport.api.entity;

/**
 * The service's reply as it comes; the Result classes read it through create.
 */
public class LoginResultHelper {
    public boolean result;
    public String msg;
    public Data data;

    public static class Data {
        public int userId;
        public String third;
        public String token;
        public String mobile;
    }
}
