package com.ralvatro.ingame.core;

import android.util.Patterns;

/**
 * Input checks of the sign-in, registration and profile forms. Callers check for empty input
 * first and pass non-null strings.
 */
public class Validator {
    private static final int MIN_PASSWORD_LENGTH = 6;

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidPassword(String password) {
        return password.length() >= MIN_PASSWORD_LENGTH;
    }
}
