package com.philips.src.nightbalance.common

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Password rules: 8+ characters with a small letter, a capital, a digit and a special character. */
class PasswordValidatorTest {
    private fun valid(p: String) = PasswordValidator.validatePassword(p)

    @Test fun acceptsPasswordMeetingEveryRule() = assertTrue(valid("Abcdef1!"))
    @Test fun rejectsWithoutSmallLetter() = assertFalse(valid("ABCDEF1!"))
    @Test fun rejectsWithoutCapital() = assertFalse(valid("abcdef1!"))
    @Test fun rejectsWithoutDigit() = assertFalse(valid("Abcdefg!"))
    @Test fun rejectsWithoutSpecialCharacter() = assertFalse(valid("Abcdefg1"))
    @Test fun rejectsShorterThanEight() = assertFalse(valid("Abcd1!x"))
}
