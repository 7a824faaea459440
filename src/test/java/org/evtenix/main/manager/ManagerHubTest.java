/*
 * Checks the manager hub reached from the SHARE tab after a fresh login. The first visit must
 * insert one demo row into each of the prefer, introduce and agreement stores for the logged-in
 * seller. Building the hub a second time must not add more. Each of the four buttons must start
 * its own screen.
 */
package org.evtenix.main.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import org.evtenix.main.MainActivity;
import org.evtenix.main.StandIn;
import org.evtenix.main.manager.check.BusinessCheckActivity;
import org.evtenix.main.manager.start.StartCooperationActivity;
import org.evtenix.main.sql.dao.core.AgreementProvider;
import org.evtenix.main.sql.dao.core.IntroduceProvider;
import org.evtenix.main.sql.dao.core.PreferProvider;
import org.galvomex.business.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 管理首页：首次进入插入示范数据，四个按钮通往各自的界面。 */
@RunWith(RobolectricTestRunner.class)
public class ManagerHubTest {

	@Before
	public void setUp() throws Exception {
		StandIn.start();
	}

	@Test
	public void firstVisitInsertsTheDemoRowsOnceAndTheButtonsOpenTheirScreens() throws Exception {
		// A fresh account ensures the local stores start empty, so the counts below measure only
		// what the hub inserted.
		String user = StandIn.account("123456");
		MainActivity main = StandIn.login(user, "123456");
		Activity hub = StandIn.tab(main, "SHARE");
		assertTrue(hub instanceof ManagerActivity);
		assertEquals(1, PreferProvider.getInstance(hub).getAllList().size());
		assertEquals(1, IntroduceProvider.getInsatance(hub).getAllList().size());
		assertEquals(1, AgreementProvider.getInstance(hub).getAllList().size());
		// The demo offer's seller id must equal the userid saved in the evtenix_sp preferences at
		// login.
		assertEquals(String.valueOf(PreferProvider.getInstance(hub).getAllList().get(0).getSellerid()),
				hub.getSharedPreferences("evtenix_sp", Context.MODE_PRIVATE).getString("userid", ""));
		// 再次进入不再插入
		Robolectric.buildActivity(ManagerActivity.class).setup();
		assertEquals(1, PreferProvider.getInstance(hub).getAllList().size());

		// buttons and screens are parallel arrays, so entry i of each belongs together.
		int[] buttons = { R.id.start_cooperate_btn, R.id.cooperate_manage_btn, R.id.check_business_btn, R.id.search_business_btn };
		Class<?>[] screens = { StartCooperationActivity.class, CooperateManagerAllActivity.class, BusinessCheckActivity.class,
				BusinessSearchActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			hub.findViewById(buttons[i]).performClick();
			// getNextStartedActivity takes each intent off the queue, so every check sees only the
			// intent from the click just made.
			assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
