/*
 * Drives the Community tab, the third bottom tab of the home screen, and checks which screens its
 * rows and links start and with what extras. The second test relies on state kept on the server: a
 * check-in made as Leo must still show when the default member opens home afterwards.
 */
package prilatia.net.optixapp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.connect.UserProfileViewActivity;
import prilatia.net.optixapp.connect.directory.DirectoryActivity;
import prilatia.net.optixapp.connect.directory.Member;
import prilatia.net.optixapp.teams.ui.TeamDirectoryActivity;
import prilatia.net.optixapp.teams.ui.TeamProfileActivity;

/** The Community tab: the groups of the location from members/mobile/community, and where they lead. */
public class ConnectTest extends HomeScreenTest {

    @Test
    public void showsTheTeamsAndOpensATeamsProfile() {
        openHome();
        showTab(R.id.navigation_icon_3);

        waitForText("Bright Labs");
        assertEquals(true, screenTexts().contains("Here at Harbour Works Downtown"));
        tap("Bright Labs");
        // The team row hands its id as the team_id extra; -1 is only the default, so a missing
        // extra fails as a wrong number.
        assertEquals(301, started(TeamProfileActivity.class).getIntExtra("team_id", -1));
    }

    @Test
    public void aCheckedInMemberIsHereAndTheLinksOpenTheDirectories() {
        // Leo checks in at Downtown on his phone.
        openHome("leo@example.com", "secret");
        tap("Check in");
        waitForText("Checked in");
        // Leo's home screen is taken through pause, stop and destroy before openHome replaces the
        // home field with the default member's screen.
        home.pause().stop().destroy();

        openHome();
        showTab(R.id.navigation_icon_3);
        waitForText("Bright Labs");
        // Only the start of Leo's row text is fixed here, so the row is found by prefix.
        String leo = screenTexts().stream().filter(t -> t.startsWith("Leo")).findFirst().orElse(null);
        assertFalse("Leo is not shown", leo == null);
        tap(leo);
        Member member = started(UserProfileViewActivity.class).getParcelableExtra("Member");
        assertEquals(102, member.getUserId());

        tap("Directory");
        started(DirectoryActivity.class);
        tap("All teams");
        started(TeamDirectoryActivity.class);
    }
}
