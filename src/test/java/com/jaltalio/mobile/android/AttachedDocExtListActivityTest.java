package com.jaltalio.mobile.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.WorkOrder;
import com.jaltalio.mobile.android.stubs.server.MFrameServer;
import com.jaltalio.mobile.android.util.MframeUtils;
import com.jaltalio.mobile.android.view.AttachedDocView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AttachedDocExtListActivityTest {

	private MFrameServer server;

	@Before
	public void setUp() throws Exception {
		server = new MFrameServer(0).start();
		ReflectionHelpers.setField(Screens.app(), "mframeUrl", server.getUrl());
		DatabaseHelper dh = Screens.freshDb();
		dh.updateParamValue("imei", "356938035643809");
		dh.updateParamValue("username", "jdupont");
		dh.updateParamValue("password", "mframe");
		dh.updateParamValue("customer_ref", "DEMO");
		// the documents' folder, as the sync of the work orders' documents makes it
		Screens.appStorage();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void documentListedByTheServerIsDownloadedAndOpened() throws Exception {
		Screens.app().setCurrentWorkOrder(new WorkOrder(0, 1001, 11001, new Date(), new Date(), "Entretien", "Entretien", 402, 301,
				501, 2, "WO-1001", "", 0, null, 0, 0, 0, "", 701, 901, "", ""));
		final AttachedDocExtListActivity activity = Robolectric.buildActivity(AttachedDocExtListActivity.class, new Intent()).setup().get();

		Screens.idleUntil(() -> activity.ls2.getAdapter() != null);
		ListView list = activity.ls2;
		assertEquals(1, list.getAdapter().getCount());
		AttachedDocView row = (AttachedDocView) list.getAdapter().getView(0, null, list);
		assertEquals(1101, row.getDoc().getAttachDocId());
		assertEquals("Notice d'entretien de la chaudière", row.getDoc().getDescription());

		list.performItemClick(row, 0, 0);
		Screens.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

		File stored = new File(MframeUtils.MFRAME_DOC_STORAGE_PATH + "/1101.pdf");
		assertArrayEquals(Files.readAllBytes(new File(MFrameServer.DATA_FILE).toPath().resolveSibling("docs/notice-chaudiere.pdf")),
				Files.readAllBytes(stored.toPath()));
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		assertEquals("com.jaltalio.mobile.android.provider", viewer.getData().getAuthority());
	}
}
