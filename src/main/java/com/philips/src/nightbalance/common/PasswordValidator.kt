/*
 * Accepts a password only when it has a lowercase letter, an uppercase letter, a digit, a special
 * character and at least 8 characters.
 */
package com.philips.src.nightbalance.common

object PasswordValidator {
    fun validatePassword(password: String): Boolean {
        val hasSmallLetters = password.matches(".*[a-z].*".toRegex())
        val hasCapitalLetters = password.matches(".*[A-Z].*".toRegex())
        val hasDigit = password.matches(".*[0-9].*".toRegex())
        // The character class covers most punctuation; + . / \ [ ] and _ are checked separately.
        // So "Abcdefg1_" passes, while "Abcdefgh1" fails for lack of a special character.
        val hasSpecialChars = (password.matches(".*[!\"#\$%&'()*,:;<=>?@^`{|}~-].*".toRegex()) || password.contains('+') || password.contains('.')
                || password.contains('/') || password.contains('\\') || password.contains('[') || password.contains(']') || password.contains('_'))
        val hasMinimumLength = password.length >= 8
        return hasSmallLetters && hasCapitalLetters && hasDigit && hasSpecialChars && hasMinimumLength
    }
}
