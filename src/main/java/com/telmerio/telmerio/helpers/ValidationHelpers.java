package com.telmerio.telmerio.helpers;

import android.util.Patterns;

/**
 * Input checks made before a request is sent.
 */
public class ValidationHelpers {

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
