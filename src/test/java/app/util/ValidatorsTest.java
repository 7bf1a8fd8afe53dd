/*
 * Pins the registration form's checks: a full address passes as email and one ending at the at
 * sign fails, a padded password is accepted or refused by its content, and whitespace alone counts
 * as blank.
 */
package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValidatorsTest {
    @Test
    public void registrationFieldsAreCheckedAsTheFormNeeds() {
        assertTrue(Validators.isEmail("listener@example.org"));
        assertFalse(Validators.isEmail("listener@"));
        assertTrue(Validators.isValidPassword(" secret "));
        assertFalse(Validators.isValidPassword("  abc  "));
        assertFalse(Validators.isNotBlank("   "));
    }
}
