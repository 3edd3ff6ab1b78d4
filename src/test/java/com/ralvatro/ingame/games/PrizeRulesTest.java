/*
 * Checks the prizeboard rules without the running app: how Game sorts its game and season prizes,
 * and which rows PrizeboardListAdapter lists in game and season mode, read back through the
 * adapter's row keys. prize() builds a prize with a given type, sort order and count, and with a
 * given number of winners who are separate users at 100 points each, so ties and empty places
 * follow from the numbers alone. The last test also feeds a recycled footer view back into getView
 * and checks what the rebuilt row shows and does.
 */
package com.ralvatro.ingame.games;

import static org.junit.Assert.assertEquals;

import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.models.Game;
import com.ralvatro.ingame.common.models.Prize;
import com.ralvatro.ingame.common.models.PrizeWinner;
import com.ralvatro.ingame.common.models.User;
import com.ralvatro.ingame.games.adapters.PrizeboardListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The prizeboard's rules: the order of prizes, and the rows that show winners and ties. */
@RunWith(RobolectricTestRunner.class)
public class PrizeRulesTest {

    @Test
    public void gamePrizesPutInstantWinsFirstThenSortOrderThenCountAndSeasonPrizesTheHighestScoreFirst() {
        Game game = new Game();
        game.setGamePrizes(Arrays.asList(prize("game", 2, 1, 0), prize("game", 1, 5, 0), prize("instant", 3, 1, 0), prize("game", 1, 2, 0)));
        // Instant wins come first whatever their sort order; game prizes then go by sortOrder, and
        // equal sort orders go by count, 2 before 5.
        assertEquals("instant 3 1,game 1 2,game 1 5,game 2 1,", names(game.getSortedGamePrizes()));

        List<Prize> season = Arrays.asList(prize("season", 0, 0, 0), prize("season", 1, 0, 0), prize("season", 2, 0, 0));
        season.get(0).setScoreNeeded(50);
        season.get(1).setScoreNeeded(200);
        season.get(2).setScoreNeeded(100);
        game.setSeasonPrizes(season);
        // Season prizes go by scoreNeeded, highest first: 200, 100 and 50 are indexes 1, 2 and 0.
        assertEquals("season 1 0,season 2 0,season 0 0,", names(game.getSortedSeasonPrizes()));
    }

    @Test
    public void onlyAGamePrizeWithMoreWinnersThanPlacesGetsATieRow() {
        Game game = new Game();
        game.setId("g-rules");
        // A tie for one place, two places filled, a place nobody holds, an instant win with its winner.
        game.setGamePrizes(Arrays.asList(prize("game", 1, 1, 2), prize("game", 2, 2, 2), prize("game", 3, 1, 0), prize("instant", 4, 1, 1)));
        game.setSeasonPrizes(Arrays.asList(prize("season", 1, 1, 3), prize("season", 2, 1, 0)));
        User me = new User();
        me.setId("u-me");

        // Each key is the sorted prize index plus header, winner position or footer: the instant
        // win has a footer but no winner rows, the tied prize lists both winners plus a footer,
        // the two-place prize with two winners has no footer, and the empty prize has only a
        // footer.
        assertEquals("0_header 0_footer 1_header 1_0 1_1 1_footer 2_header 2_0 2_1 3_header 3_footer ",
                rows(new PrizeboardListAdapter(RuntimeEnvironment.getApplication(), game, PrizeboardListAdapter.Modes.Game, me)));
        // Season mode lists every winner and adds no tie footer even with three winners for one
        // place; the empty season prize still gets a footer.
        assertEquals("0_header 0_0 0_1 0_2 1_header 1_footer ",
                rows(new PrizeboardListAdapter(RuntimeEnvironment.getApplication(), game, PrizeboardListAdapter.Modes.Season, me)));
    }

    @Test
    public void aGameFooterSaysNobodyQualifiedWithoutWinnersAndARecycledInstantWinFooterIsNotReused() {
        Game game = new Game();
        game.setId("g-rules");
        game.setGamePrizes(Arrays.asList(prize("game", 1, 1, 2), prize("game", 3, 1, 0), prize("instant", 4, 1, 0)));
        User me = new User();
        me.setId("u-me");
        PrizeboardListAdapter adapter = new PrizeboardListAdapter(RuntimeEnvironment.getApplication(), game, PrizeboardListAdapter.Modes.Game, me);
        List<Prize> tapped = new ArrayList<>();
        adapter.setListener(tapped::add);
        ListView parent = new ListView(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));

        // Rows: 0_header 0_footer (instant win), 1_header 1_0 1_1 1_footer (tie), 2_header 2_footer.
        View tie = adapter.getView(5, adapter.getView(1, null, parent), parent);
        // Row 5, the tie footer, is built over the instant-win footer from row 1 as its
        // convertView and must still show the tie message.
        TextView tieMessage = tie.findViewById(R.id.prizeboard_footer_row_message);
        assertEquals("multiple users tied", tieMessage.getText().toString());
        // Tapping the tie message must not reach the listener that an instant-win footer calls.
        tieMessage.performClick();
        assertEquals(0, tapped.size());
        // Row 7 is the footer of the prize that nobody holds.
        assertEquals("No players have qualified yet", ((TextView) adapter.getView(7, null, parent).findViewById(R.id.prizeboard_footer_row_message)).getText().toString());
    }

    /**
     * Each winner is a separate user, u-0 upward, with 100 points and a link back to the prize.
     */
    private static Prize prize(String type, int sortOrder, int count, int winners) {
        Prize prize = new Prize();
        prize.setPrizeType(type);
        // sortOrder is set through the field directly.
        prize.sortOrder = sortOrder;
        prize.setCount(count);
        ArrayList<PrizeWinner> list = new ArrayList<>();
        for (int i = 0; i < winners; i++) {
            PrizeWinner winner = new PrizeWinner();
            User user = new User();
            user.setId("u-" + i);
            winner.setUser(user);
            winner.setPoints(100);
            winner.setPrize(prize);
            list.add(winner);
        }
        prize.setWinners(list);
        return prize;
    }

    private static String names(List<Prize> prizes) {
        StringBuilder out = new StringBuilder();
        for (Prize p : prizes) out.append(p.getPrizeType()).append(' ').append(p.sortOrder).append(' ').append(p.getCount()).append(',');
        return out.toString();
    }

    /**
     * Joins the adapter's items, whose string form gives keys such as 1_header, each followed by a
     * space, the last one included.
     */
    private static String rows(PrizeboardListAdapter adapter) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) out.append(adapter.getItem(i)).append(' ');
        return out.toString();
    }
}
