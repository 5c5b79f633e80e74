/*
 * Robolectric tests for buying the third subject, and for two helpers: PayResult parsing and
 * DateUtil.getNextDay. The purchase test is one ordered flow. First an exam attempt on the locked
 * subject shows a no-questions dialog. Then the ads buy button opens the pay screen, and a first
 * payment fails while the PayTask stub is unpaid. Finally PayTask.setPaid(true) lets the purchase
 * reach the server, and a fresh main screen shows the subject unlocked.
 */
package com.sydalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.sydalor.AppTest;
import com.sydalor.Host;
import com.sydalor.categoryId_1.R;
import com.sydalor.method.PayResult;
import com.sydalor.method.UserInfo;
import com.sydalor.utils.DateUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

/** Job 19: buying a subject; the pay result and expiry date rules. */
public class PayTest extends AppTest {

	@Test
	public void buyingSubject103FailsUnpaidAndUnlocksItWhenPaid() {
		// Saves subject 103 as the chosen subject, so the main screen opens on the unbought one.
		UserInfo.setValue(RuntimeEnvironment.getApplication(), "subjectid", "103");
		MainActivity main = loginToMain();
		Host.settle(500);
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(2);
		Host.settle(800);
		// Generating a quiz on the locked subject still starts ExamActivity, which then raises the
		// dialog awaited below.
		main.findViewById(R.id.button_generate_quiz).performClick();
		next(ExamActivity.class);
		await(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("暂无试题", ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.textview_updata_dialog_reminder_content)).getText().toString());
		tabs.setCurrentTab(0);
		Host.settle(800);
		main.findViewById(R.id.button_ads_buy).performClick();
		PayActivity pay = next(PayActivity.class);
		Host.settle(300);
		String t = Host.texts(pay);
		// Expiry is 365 days from today, next to the price 30.00 and an original price drawn with
		// strike-through.
		assertTrue(t, t.contains("初级会计电算化题库\n有效期至：\n" + LocalDate.now().plusDays(365) + "\n价格：\n30.00\n原价：\n￥60.00\n"));
		assertTrue((((TextView) pay.findViewById(R.id.textView_ProductInfo_originalMoney)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		// The stub starts unpaid: a failure toast, no purchase recorded, and the screen stays
		// open.
		pay.findViewById(R.id.button_ProductInfo_pay).performClick();
		assertToast("支付失败");
		assertTrue(server.purchases().isEmpty() && !pay.isFinishing());
		// setPaid is static, so the finally block resets it and later tests do not see a paid
		// stub.
		PayTask.setPaid(true);
		try {
			pay.findViewById(R.id.button_ProductInfo_pay).performClick();
			assertToast("支付成功");
			Host.settle(500);
			Map<String, String> p = server.purchases().get(0);
			// Exactly one purchase, by customer 1 for product 901, and the pay screen finishes.
			assertEquals(List.of(1, "1", "901", true), List.of(server.purchases().size(), p.get("customerId"), p.get("productId"), pay.isFinishing()));
		} finally {
			PayTask.setPaid(false);
		}
		// A new main screen reloads the subject: the ads header is gone and the chapter shows 0/2.
		main = loginToMain();
		Host.settle(500);
		assertEquals(View.GONE, main.findViewById(R.id.ads_container).getVisibility());
		assertTrue(Host.texts(main).contains("会计电算化概述\n0/2\n"));
		// getWrappedAdapter skips the list header, so position 0 is the first chapter, whose
		// button now opens an exam instead of pay.
		ListView chapters = main.findViewById(R.id.listView_question_bank_section);
		((HeaderViewListAdapter) chapters.getAdapter()).getWrappedAdapter().getView(0, null, chapters)
				.findViewById(R.id.layout_chapter_doexam).performClick();
		next(ExamActivity.class);
	}

	@Test
	public void payResultReadsStatus() {
		// resultStatus is the text inside the braces after resultStatus=. Without that key it
		// stays null.
		assertEquals("9000", new PayResult("resultStatus={9000};memo={处理成功};result={out_trade_no=\"7\"}").resultStatus);
		assertEquals("6001", new PayResult("resultStatus={6001};memo={};result={}").resultStatus);
		assertNull(new PayResult("memo={};result={}").resultStatus);
	}

	@Test
	public void nextDayIsThatManyDaysFromToday() {
		// The day count is passed as a string and comes back as an ISO date that many days ahead;
		// 0 gives today.
		for (int d : new int[] { 0, 1, 31, 365 }) {
			assertEquals(LocalDate.now().plusDays(d).toString(), DateUtil.getNextDay("" + d));
		}
	}
}
