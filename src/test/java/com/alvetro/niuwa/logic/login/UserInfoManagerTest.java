/*
 * Signs in a guest with a baby through the test helpers, adds a second baby and chooses it, then
 * reloads UserInfoManager from storage as a restart would. User id, token, chosen baby and baby
 * count must survive the reload. After logout, a reload must find nobody signed in. The
 * class-level server and the per-test signOut keep the tests independent of each other.
 */
package com.alvetro.niuwa.logic.login;

import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class UserInfoManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void signOut() {
        AppTestSupport.signOut();
    }

    @Test
    public void theSignedInUserWithItsTokenAndChosenBabyIsBackAfterARestartUntilSignOut() {
        AppTestSupport.signInGuestWithBaby("Amy", 1420070400000L);
        UserInfoManager users = UserInfoManager.getInstance();
        // The true flag makes the added baby the chosen one, which is why "b-ben" is expected as
        // the chosen baby after reload.
        users.addOrUpdateBaby(new UserInfoTemplate.BabyInfoData("b-ben", "Ben", "2016-03-01T00:00:00.000Z",
                "mom", null, "boy"), true);
        String uid = users.getUserId();
        String token = users.getToken();

        // What MyApplication.onCreate does at the next start: everything comes back from storage.
        users.reloadFromDb();

        assertEquals(uid, users.getUserId());
        assertEquals(token, users.getToken());
        assertEquals("b-ben", users.getChosenBabyId());
        // The guest's first baby plus Ben.
        assertEquals(2, users.getBabyCount());

        users.logout(RuntimeEnvironment.getApplication());
        users.reloadFromDb();
        assertFalse(users.isLoggedIn());
    }
}
