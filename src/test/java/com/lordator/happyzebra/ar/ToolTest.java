/*
 * Checks the static rules in Tool that turn a zebra's stats and level into a mood, a reward grade,
 * and lists of face and halo tools. Two helpers shape the input and output: zebra builds a
 * LodingBean that carries only a level, and clickable counts the unlocked entries in a returned
 * list. Each test feeds boundary values into Tool and asserts either a returned string or list
 * sizes and fields. No state is shared between tests.
 */
package com.lordator.happyzebra.ar;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.Gson;
import com.lordator.happyzebra.ar.bean.LodingBean;
import com.lordator.happyzebra.ar.bean.ToolsBean;
import com.lordator.happyzebra.ar.tool.Tool;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of Tool that the AR screen's tabs and the zebra's mood rest on. */
@RunWith(RobolectricTestRunner.class)
public class ToolTest {
    /**
     * Every Tool call here takes a Context, and the Robolectric application is enough, so no
     * activity is built.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void moodFollowsTheLowestStatInCleanGameFoodOrder() {
        // arguments: food (happy), toys (greedy), clean (grimace)
        assertEquals("Excite", Tool.judgeBanMaStatu(context, 800, 900, 1000));
        // Toys at 799 are one below 800, so the zebra is only Idle even though nothing is under
        // 600; Excite needs all three stats at 800 or more, as in the case above.
        assertEquals("Idle", Tool.judgeBanMaStatu(context, 600, 799, 700));
        assertEquals("Idle", Tool.judgeBanMaStatu(context, 700, 900, 900));
        // Clean at 599 wins although food and toys are far lower, so the stats are tested in the
        // fixed order clean, game, food against 600, not by the smallest value.
        assertEquals("Sag,clean", Tool.judgeBanMaStatu(context, 100, 100, 599));
        // Clean at exactly 600 is not low, so the check falls through to toys at 599, and food at
        // 100 is never reached.
        assertEquals("Sag,game", Tool.judgeBanMaStatu(context, 100, 599, 600));
        assertEquals("Sag,food", Tool.judgeBanMaStatu(context, 599, 800, 800));
    }

    @Test
    public void rewardGradeCountsThresholdsReached() {
        // The thresholds are ascending, and the grade is how many of them the value has reached.
        List<Integer> rewards = Arrays.asList(100, 200, 300);
        assertEquals(0, Tool.getRewardGrade(99, rewards));
        // Reaching a threshold exactly counts: 100 against 100 gives grade 1.
        assertEquals(1, Tool.getRewardGrade(100, rewards));
        assertEquals(2, Tool.getRewardGrade(299, rewards));
        assertEquals(3, Tool.getRewardGrade(300, rewards));
        // Values past the last threshold are capped at the list size.
        assertEquals(3, Tool.getRewardGrade(5000, rewards));
        assertEquals(0, Tool.getRewardGrade(5000, Collections.<Integer>emptyList()));
    }

    private static LodingBean zebra(int level) {
        // Gson accepts the unquoted keys, and only code and zebra_level are set in the bean.
        return new Gson().fromJson("{code:0,zebra_data:{zebra_level:" + level + "}}", LodingBean.class);
    }

    /**
     * Counts entries whose getClickable is true, so a test can check how many faces are unlocked
     * apart from the list length.
     */
    private static int clickable(List<ToolsBean> faces) {
        int n = 0;
        for (ToolsBean face : faces) {
            n += face.getClickable() ? 1 : 0;
        }
        return n;
    }

    @Test
    public void facesUnlockInLevelBands() {
        assertEquals(0, Tool.getFaceTools(context, zebra(0)).size());
        assertEquals(4, clickable(Tool.getFaceTools(context, zebra(4))));
        // Level 5 unlocks six faces where level 4 unlocked four, so faces open in bands rather
        // than one per level.
        assertEquals(6, clickable(Tool.getFaceTools(context, zebra(5))));
        assertEquals(12, clickable(Tool.getFaceTools(context, zebra(12))));
        List<ToolsBean> all = Tool.getFaceTools(context, zebra(28));
        assertEquals(14, clickable(all));
        assertEquals("014", all.get(0).getFace_id());
        // Level 29 is past the top level and yields an empty list, the same as level 0.
        assertEquals(0, Tool.getFaceTools(context, zebra(29)).size());
    }

    @Test
    public void halosGrowEverySevenLevelsAndCarryTheLevelInTheBand() {
        assertEquals(0, Tool.getHaloTools(context, zebra(0)).size());
        List<ToolsBean> one = Tool.getHaloTools(context, zebra(7));
        assertEquals(1, one.size());
        assertEquals(7, one.get(0).getNumber());
        List<ToolsBean> two = Tool.getHaloTools(context, zebra(8));
        assertEquals(2, two.size());
        // At level 8, that is 7 plus 1, a second halo starts and carries the 1 level it has
        // reached in its band.
        assertEquals(1, two.get(1).getNumber());
        // At level 28, four full bands of seven give four halos.
        assertEquals(4, Tool.getHaloTools(context, zebra(28)).size());
    }

}
