/*
 * Checks the rows the offer-list adapter builds. Each test parses JSON campaign strings into
 * models and builds an adapter for a 720x1280 screen. It then asks for row views and finds their
 * children by numeric id. It compares text, text colour, background colour and the pixel size of
 * each image view's bitmap. Some rows are built fresh with a null convertView and others by
 * passing an earlier row back in, so the reuse path is checked too. One test serves a PNG from a
 * local HTTP server and polls the main looper until the thumbnail shows it.
 */
package com.igaworks.adpopcorn.cores.listview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class APListViewAdapterTest {

	/**
	 * An open campaign. DONE below is the same kind of row with IsComplete true, and the first
	 * test expects it to grey its title, reward label and reward amount.
	 */
	private static final String CAMPAIGN = "{\"CampaignName\":\"Castle\",\"CampaignInfo\":\"Build it\","
			+ "\"CampaignRewardInfo\":\"100 gems\",\"BadgeType\":2,\"Tag\":\"0\"}";
	private static final String DONE = "{\"CampaignName\":\"Done\",\"CampaignInfo\":\"Played\","
			+ "\"CampaignRewardInfo\":\"50 gems\",\"BadgeType\":6,\"Tag\":\"1\",\"IsComplete\":true}";
	/**
	 * Has no closing brace, so a test can append either "}" alone or an IsComplete field followed
	 * by "}".
	 */
	private static final String COUPON = "{\"CampaignName\":\"Coupon\",\"BadgeType\":8,\"Tag\":\"0\",\"CompleteCount\":3,"
			+ "\"RemainDay\":5,\"EarnRewardString\":\"500 gold\"";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The adapter is given this same parser, so the tests take the expected reward label from its
	 * rewardInfo1 and do not hard-code text for one locale.
	 */
	private final APListJsonParser parser = new APListJsonParser();

	@Test
	public void campaignRowsShowBadgeArrowAndGreyWhenComplete() throws Exception {
		APListViewAdapter adapter = adapter(CAMPAIGN, DONE);
		// A null convertView makes the adapter create a new row, and parent may be null here
		// because the row is never attached.
		View open = adapter.getView(0, null, null);
		assertEquals(Color.parseColor("#F3F3F3"), ((ColorDrawable) open.findViewById(1).getBackground()).getColor());
		assertSize(46, 46, image(open, 6));
		assertSize(40, 40, image(open, 17));
		assertText(open, 7, "Castle", "#261f1f");
		assertText(open, 8, "Build it", "#584848");
		assertText(open, 9, parser.rewardInfo1, "#4dacad");
		assertText(open, 11, "100 gems", "#f55369");

		// In the completed row the info text keeps #584848 while the title, the reward label and
		// the amount turn grey. Its id-17 image is 120x73 instead of 40x40.
		View done = adapter.getView(1, null, null);
		assertSize(46, 46, image(done, 6));
		assertSize(120, 73, image(done, 17));
		assertText(done, 7, "Done", Color.GRAY);
		assertText(done, 8, "Played", "#584848");
		assertText(done, 9, parser.rewardInfo1, Color.GRAY);
		assertText(done, 11, "50 gems", Color.GRAY);
	}

	@Test
	public void recycledRowIsReboundToTheNewModel() throws Exception {
		APListViewAdapter adapter = adapter(CAMPAIGN, DONE);
		View row = adapter.getView(0, null, null);

		// The row given back must be the same object, so every child must be rebound from model 1;
		// stale values from position 0 would fail the text and colour checks.
		assertSame(row, adapter.getView(1, row, null));
		assertText(row, 7, "Done", Color.GRAY);
		assertText(row, 11, "50 gems", Color.GRAY);
		assertSize(64, 64, image(row, 5));
		assertSize(120, 73, image(row, 17));
		// These column widths come from the 720-pixel screen width passed to the adapter.
		assertEquals(120, row.findViewById(100).getLayoutParams().width);
		// 720 - 105 thumbnail - 120 right column - 25 padding
		assertEquals(470, row.findViewById(99).getLayoutParams().width);
	}

	@Test
	public void couponRowShowsFriendsAndDaysLeft() throws Exception {
		// The badge 8 coupon row has a transparent background at id 1, where the campaign row had
		// #F3F3F3. CompleteCount 3 shows as "+3" and RemainDay 5 as "D-5".
		View row = adapter(COUPON + "}").getView(0, null, null);
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) row.findViewById(1).getBackground()).getColor());
		assertSize(91, 91, image(row, 3));
		assertText(row, 7, "Coupon", "#4c332d");
		assertText(row, 12, "+3", Color.WHITE);
		assertText(row, 13, "D-5", "#5B4D43");
	}

	@Test
	public void completedCouponRowShowsTheCompleteTextsUntilItIsRecycled() throws Exception {
		// The second model has RemainDay -1 and is not complete. When it reuses the completed row,
		// the days label (13) and the overlay (14) must become GONE again.
		APListViewAdapter adapter = adapter(COUPON + ",\"IsComplete\":true}", "{\"BadgeType\":8,\"Tag\":\"0\",\"RemainDay\":-1}");
		View row = adapter.getView(0, null, null);
		// The completed coupon covers the row with black at alpha 180 at id 14. The end notice is
		// at 15, and at 16 a sentence built from CompleteCount 3 and EarnRewardString.
		assertEquals(Color.argb(180, 0, 0, 0), ((ColorDrawable) row.findViewById(14).getBackground()).getColor());
		assertText(row, 15, "이벤트가 종료되었습니다.", Color.rgb(255, 103, 124));
		assertEquals("3명의 친구가 쿠폰을 입력하여 \n500 gold를 획득하였습니다.^^", ((TextView) row.findViewById(16)).getText().toString());

		assertSame(row, adapter.getView(1, row, null));
		assertEquals(View.GONE, row.findViewById(13).getVisibility());
		assertEquals(View.GONE, row.findViewById(14).getVisibility());
	}

	@Test
	public void thumbnailIsLoadedFromItsUrl() throws Exception {
		// A 30x20 image, so its size can be told apart from the 64x64 bitmap the thumbnail shows
		// before loading.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Port 0 lets the system pick a free port, and the URL below reads the port that was
		// bound.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/thumb.png", exchange -> {
			exchange.sendResponseHeaders(200, png.size());
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(png.toByteArray());
			}
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/thumb.png";
			View row = adapter("{\"ImageUrl\":\"" + url + "\",\"BadgeType\":1,\"Tag\":\"0\"}").getView(0, null, null);
			ImageView thumb = row.findViewWithTag("thumb");
			assertSize(64, 64, thumb);
			// The image arrives asynchronously. So the loop idles the main looper every 20 ms for
			// up to ten seconds and returns as soon as the view holds a 30x20 bitmap.
			for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
				shadowOf(Looper.getMainLooper()).idle();
				Bitmap shown = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
				if (shown.getWidth() == 30 && shown.getHeight() == 20) return;
			}
			fail("thumbnail not loaded");
		} finally {
			// Stopping in finally frees the port even when the wait fails.
			server.stop(0);
		}
	}

	private APListViewAdapter adapter(String... campaigns) throws Exception {
		List<ApListJsonArrayModel> models = new ArrayList<ApListJsonArrayModel>();
		// Models keep the argument order, so adapter position n is the n-th string.
		for (String c : campaigns) models.add(new ApListJsonArrayModel(new JSONObject(c)));
		return new APListViewAdapter(app, 720, 1280, models, parser);
	}

	private static ImageView image(View row, int id) {
		return (ImageView) row.findViewById(id);
	}

	/**
	 * Width and height are compared as one "WxH" string so a failure shows both. A drawable that
	 * is not a BitmapDrawable fails with a ClassCastException.
	 */
	private static void assertSize(int width, int height, ImageView view) {
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
	}

	private static void assertText(View row, int id, String text, String color) {
		assertText(row, id, text, Color.parseColor(color));
	}

	private static void assertText(View row, int id, String text, int color) {
		TextView view = (TextView) row.findViewById(id);
		assertEquals(text, view.getText().toString());
		assertEquals(color, view.getCurrentTextColor());
	}
}
