/*
 * Checks that ScopeComparator.INSTANCE orders Play services sign-in scopes by their URI string, so
 * profile, email and openid sort alphabetically to email, openid, profile.
 */
package signin;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScopeComparatorTest {
    @Test
    public void scopesAreOrderedByUri() {
        List<Scope> scopes = new ArrayList<>(Arrays.asList(new Scope("profile"), new Scope("email"), new Scope("openid")));
        scopes.sort(ScopeComparator.INSTANCE);
        assertEquals(Arrays.asList(new Scope("email"), new Scope("openid"), new Scope("profile")), scopes);
    }
}
