/*
 * Tests the achievement fragment opened from the settings screen, for a teacher and for a pupil,
 * and the graph fragment on its own. The achievement fragment keeps the current tab in its child
 * fragment manager under view_content, and that tab keeps graph fragments in left and right slots.
 * tab, graph and row walk that chain again on every call, because tabs and graphs are replaced as
 * data arrives. A graph's point list turning into a different object tells the tests that the
 * graph was rebuilt after a click.
 */
package com.lordator.happyzebra.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.lordator.base.Await;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.activity.settings.settingsachievement.UserAchievementFragment;
import com.lordator.happyzebra.activity.settings.settingsachievement.UserAchievementGraphFragment;
import com.lordator.happyzebra.activity.settings.settingsachievement.graph.StudyGraphItem;
import com.lordator.happyzebra.activity.settings.settingsachievement.graph.StudyGraphView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserAchievementTest extends SettingsTestBase {
	/**
	 * Set by each test from open before tab, graph or row are used.
	 */
	private UserAchievementFragment achievement;

	private View tab() {
		// Throws NullPointerException until a tab fragment sits in view_content.
		return achievement.getChildFragmentManager().findFragmentById(R.id.view_content).getView();
	}

	/** The points of the graph in a slot of the current tab, once a fragment holds it. */
	private List<PointF> graph(int slot) {
		Fragment holder = achievement.getChildFragmentManager().findFragmentById(R.id.view_content);
		// Null while the tab has no graph fragment in that slot yet, which the tests use as a wait
		// condition.
		Fragment graph = holder.getChildFragmentManager().findFragmentById(slot);
		return graph == null ? null : ((StudyGraphView) graph.getView().findViewById(R.id.study_graph)).getPoints();
	}

	/** Today's point is the last; a higher value is drawn higher (smaller y) than an empty day. */
	private static boolean todayAboveFirstDay(List<PointF> points) {
		// Compares y only: points are in view coordinates, so a smaller y is drawn higher.
		return points.get(points.size() - 1).y < points.get(0).y;
	}

	private View row(int list, int position) {
		ListView view = tab().findViewById(list);
		// Builds a fresh row view from the adapter instead of reading a laid-out child.
		return view.getAdapter().getView(position, null, view);
	}

	@Test
	public void teacherChartListsTheClassAndSwitchesGraphsToAMember() throws Exception {
		// With flag "2" user 1 is shown the teacher chart, and the one-track button is hidden.
		server.state.user("1").idenfication_flag = "2";
		login("1");
		achievement = open(R.id.user_achievement, UserAchievementFragment.class);
		assertEquals(View.GONE, achievement.getView().findViewById(R.id.btn_one_tracks).getVisibility());
		// The right graph and the class list both arrive asynchronously, and reading either
		// earlier would throw.
		Await.until(() -> graph(R.id.view_graph_right) != null && ((ListView) tab().findViewById(R.id.list)).getAdapter() != null);
		assertEquals(16, graph(R.id.view_graph_left).size());
		assertEquals(2, ((ListView) tab().findViewById(R.id.list)).getAdapter().getCount());
		assertEquals("Xiao Ming", text(row(R.id.list, 0), R.id.name));

		// The current list is kept so the wait below can tell, by reference, when picking a class
		// member replaces the graph.
		List<PointF> teachers = graph(R.id.view_graph_left);
		click(row(R.id.list, 0));
		Await.until(() -> graph(R.id.view_graph_left) != teachers);
		// After switching to the member, both graphs must rise from the first day to today.
		assertTrue(todayAboveFirstDay(graph(R.id.view_graph_left)));
		assertTrue(todayAboveFirstDay(graph(R.id.view_graph_right)));
	}

	@Test
	public void pupilSeesScoreListAndOneTracksGraph() throws Exception {
		login("2");
		achievement = open(R.id.user_achievement, UserAchievementFragment.class);
		click(achievement.getView().findViewById(R.id.btn_list));
		Await.until(() -> ((ListView) tab().findViewById(R.id.homework_list)).getAdapter() != null);
		View first = row(R.id.homework_list, 0);
		// The row joins code, name and score fields, which checks the score's formatting with its
		// suffix.
		assertEquals("1 Ode to Joy 86分", text(first, R.id.item_homework_code) + " " + text(first, R.id.item_homework_name) + " " + text(first, R.id.item_homework_score));

		click(achievement.getView().findViewById(R.id.btn_one_tracks));
		Await.until(() -> ((ListView) tab().findViewById(R.id.list)).getAdapter() != null);
		assertEquals(2, ((ListView) tab().findViewById(R.id.list)).getAdapter().getCount());
		((android.widget.EditText) tab().findViewById(R.id.music_search)).setText("star");
		// Searching "star" narrows the two tracks to one.
		click(tab().findViewById(R.id.seach));
		Await.until(() -> ((ListView) tab().findViewById(R.id.list)).getAdapter().getCount() == 1);
		assertEquals("Little Star", text(row(R.id.list, 0), R.id.item_music_name));

		// Kept by reference, as in the teacher test, to detect the rebuilt graph.
		List<PointF> empty = graph(R.id.view_graph_left);
		click(row(R.id.list, 0));
		Await.until(() -> graph(R.id.view_graph_left) != empty);
		assertTrue(todayAboveFirstDay(graph(R.id.view_graph_left)));
		// The right graph keeps 16 points while the left one shows the picked track.
		assertEquals(16, graph(R.id.view_graph_right).size());

		// a new search drops the pick: no row of the new list stays highlighted
		((android.widget.EditText) tab().findViewById(R.id.music_search)).setText("");
		click(tab().findViewById(R.id.seach));
		Await.until(() -> ((ListView) tab().findViewById(R.id.list)).getAdapter().getCount() == 2);
		// The gray colour marks the picked row; the cast fails if the row's background is not a
		// ColorDrawable.
		assertNotEquals(activity.getColor(R.color.gray),
				((ColorDrawable) row(R.id.list, 0).findViewById(R.id.item).getBackground()).getColor());
	}

	@Test
	public void eachGraphKeepsItsOwnPointsAlsoWhenTheSystemRecreatesIt() throws Exception {
		login("2");
		ArrayList<StudyGraphItem> counts = new ArrayList<>();
		ArrayList<StudyGraphItem> rates = new ArrayList<>();
		// counts gets 3 points valued 0, 1 and 2, and rates gets 6 points of 0.5, so each graph's
		// size shows which list it kept.
		for (int i = 0; i < 3; i++) {
			counts.add(new StudyGraphItem("05-0" + i, i));
		}
		for (int i = 0; i < 6; i++) {
			rates.add(new StudyGraphItem("05-0" + i, 0.5f));
		}
		// The second argument selects the graph kind, and the restored kind-1 graph is expected to
		// show the rate title.
		Fragment countGraph = UserAchievementGraphFragment.getInstance(counts, 0);
		Fragment rateGraph = UserAchievementGraphFragment.getInstance(rates, 1);
		// what the system does for a fragment it brings back
		Fragment restored = Fragment.instantiate(activity, UserAchievementGraphFragment.class.getName(), rateGraph.getArguments());
		// commitNow creates the views synchronously, so the points can be read right after.
		activity.getSupportFragmentManager().beginTransaction().add(countGraph, "count").add(restored, "rate").commitNow();
		assertEquals(3, points(countGraph).size());
		assertEquals(6, points(restored).size());
		assertEquals("完成率", text(restored.getView(), R.id.title));
	}

	private static List<PointF> points(Fragment graph) {
		return ((StudyGraphView) graph.getView().findViewById(R.id.study_graph)).getPoints();
	}
}
