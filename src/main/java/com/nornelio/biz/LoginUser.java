/*
 * Holds one process-wide static int, yamiid, which starts at 0.
 */
package com.nornelio.biz;

public class LoginUser {

    public static int yamiid = 0;
}
