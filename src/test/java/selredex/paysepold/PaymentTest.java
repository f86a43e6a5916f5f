package selredex.paysepold;

import static com.ads.log.AdLogTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Base64;

import com.dorrora.host.StandInBillingService;
import com.dorrora.host.StandInServer;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import selredex.config.PayConfig;
import selredex.payment.manager.PaymentManager;
import selredex.paysepold.util.IabHelper;
import selredex.util.DesCrypto;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	private static final String PAY_LOG = "/Log/GpPayStatNew";
	private Activity act;
	private int logsBefore;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		StandInBillingService.install(RuntimeEnvironment.getApplication());
		act = Robolectric.buildActivity(Activity.class).setup().get();
		PayCallOldSep.setHandleName("Shop");
		selredex.report.PayLogger.instance = null; // a singleton kept from an earlier test's context
		logsBefore = StandInServer.bodies(PAY_LOG).size();
	}

	private static List<String> log(String tag, String part) {
		List<String> out = new ArrayList<>();
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(tag)) if (i.msg.contains(part)) out.add(i.msg);
		return out;
	}

	private static String unity() {
		return log("Unity", "Shop.").toString().replace("UnitySendMessage Shop.handleResult", "");
	}

	private String payLogs(int n) throws InterruptedException {
		waitFor(() -> StandInServer.bodies(PAY_LOG).size() >= logsBefore + n);
		StringBuilder sb = new StringBuilder();
		for (String b : StandInServer.bodies(PAY_LOG).subList(logsBefore, logsBefore + n)) sb.append(DesCrypto.decryptString(b)).append('\n');
		return sb.toString();
	}

	private Object channel() throws InterruptedException {
		PayCallOldSep.onCreate(act);
		Object channel = ReflectionHelpers.getField(PaymentManager.getInstance(), "channel");
		waitFor(() -> (int) ReflectionHelpers.getField(channel, "setupState") == 2);
		return channel;
	}

	private void charge(Object channel, Runnable call) throws InterruptedException {
		waitFor(() -> !(boolean) ReflectionHelpers.getField(channel, "purchaseInProgress")); // its 2 s double-tap guard
		call.run();
		Robolectric.buildActivity(GpPayActOldSep.class, shadowOf(act).getNextStartedActivity()).create();
	}

	@Test
	public void unpaidChargesReportTwoToUnityAndThePayLog() throws Exception {
		Object channel = channel();
		PayCallOldSep.PayStr = "";
		charge(channel, () -> PayCallOldSep.doCharge(0));
		charge(channel, () -> PayCallOldSep.doChargeForString("vip_monthly"));
		charge(channel, () -> PayCallOldSep.doCharge(1, "gold"));
		charge(channel, () -> PayCallOldSep.offerCharge(2, "sub"));
		assertEquals("[(2,0,), (2,2,), (2,1,gold), (2,2,sub)]", unity());
		assertEquals(1, log("StandInBilling", "getBuyIntent vip_monthly subs: user cancelled").size());
		String logs = payLogs(8);
		for (String pt : new String[] {"0,\"result\":0,\"price\":\"0.99\"", "1,\"result\":0,\"price\":\"4.99\"", "2,\"result\":0,\"price\":\"2.99\""})
			for (int type = 1; type <= 2; type++) assertTrue(logs, logs.contains("{\"type\":" + type + ",\"chargePoint\":" + pt + ",\"gameId\":\"226\",\"channelId\":\"04\""));
		assertThrows(NullPointerException.class, () -> PayCallOldSep.setHandleName(""));
	}

	@Test
	public void noNetworkToastsAndReportsTwo() throws Exception {
		channel();
		shadowOf((ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		PayCallOldSep.doCharge(1, "gold");
		PayCallOldSep.offerCharge(2, "sub");
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("请检查网络后重试！", ShadowToast.getTextOfLatestToast());
		assertEquals("[(2,1,gold), (2,2,sub)]", unity());
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	private static KeyPair keys() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		return g.generateKeyPair();
	}

	private static String sign(KeyPair kp, String data) throws Exception {
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initSign(kp.getPrivate());
		s.update(data.getBytes("UTF-8"));
		return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
	}

	// the purchase screen for point 1 (gems_330) sells data signed with sig and closes; each token given is consumed elsewhere first
	private GpPayActOldSep buy(String publicKey, String data, String sig, String... consumedElsewhere) throws Exception {
		IabHelper h = new IabHelper(act, publicKey);
		boolean[] ready = {false};
		h.startSetup(r -> ready[0] = r.isSuccess());
		waitFor(() -> ready[0]);
		GpPayActOldSep.setPayHelpers(h, PaymentManager.unityResultCallback);
		StandInBillingService.sell(data, sig);
		Intent it = new Intent(act, GpPayActOldSep.class).putExtra("point", 1).putExtra("productId", "gems_330")
				.putExtra("payStr", "gold").putExtra("price", "4.99").putExtra("ItemType", "inapp");
		GpPayActOldSep a = Robolectric.buildActivity(GpPayActOldSep.class, it).create().get();
		for (String t : consumedElsewhere) new StandInBillingService().consumePurchase(3, act.getPackageName(), t);
		assertTrue(StandInBillingService.finishBuy(a));
		return a;
	}

	@Test
	public void consumedPurchaseReportsOneAndChargeSuccess() throws Exception {
		KeyPair kp = keys();
		String data = "{\"productId\":\"gems_330\",\"purchaseToken\":\"t1\"}";
		GpPayActOldSep a = buy(Base64.encodeToString(kp.getPublic().getEncoded(), Base64.NO_WRAP), data, sign(kp, data));
		waitFor(() -> !unity().equals("[]"));
		assertEquals("[(1,1,gold)]", unity());
		assertEquals(1, log("StandInBilling", "consumePurchase t1: consumed").size());
		assertEquals(1, log("AppEventsLogger", "type=charge_success").size());
		assertTrue(payLogs(1).startsWith("{\"type\":2,\"chargePoint\":1,\"result\":1,\"price\":\"4.99\""));
		assertTrue(a.isFinishing());
	}

	@Test
	public void purchaseWhoseConsumeFailsReportsTwo() throws Exception {
		KeyPair kp = keys();
		String data = "{\"productId\":\"gems_330\",\"purchaseToken\":\"t4\"}";
		GpPayActOldSep a = buy(Base64.encodeToString(kp.getPublic().getEncoded(), Base64.NO_WRAP), data, sign(kp, data), "t4");
		waitFor(() -> !log("StandInBilling", "consumePurchase t4: not owned").isEmpty() && a.isFinishing());
		assertEquals("[(2,1,gold)]", unity());
		assertTrue(log("AppEventsLogger", "charge_success").isEmpty());
	}

	@Test
	public void purchaseSignatureCheckRefusesABadSignature() throws Exception {
		KeyPair kp = keys();
		String data = "{\"productId\":\"gems_330\",\"purchaseToken\":\"t2\"}";
		// signed over other data; then rightly signed by a key that is not the shipped config's
		buy(Base64.encodeToString(kp.getPublic().getEncoded(), Base64.NO_WRAP), data, sign(kp, data.replace("t2", "t3")));
		buy(PayConfig.getInstance(act).getGpKey(), data, sign(kp, data));
		assertEquals("[(2,1,gold), (2,1,gold)]", unity());
		assertTrue(log("StandInBilling", "consumePurchase").isEmpty());
		assertTrue(log("AppEventsLogger", "charge_success").isEmpty());
	}

	@Test
	public void payConfigGoodsWithAMissingFieldAlert() throws Exception {
		PayConfig cfg = ReflectionHelpers.callConstructor(PayConfig.class, ClassParameter.from(Context.class, act));
		assertEquals("GP", cfg.getChannel());
		assertEquals("vip_monthly", cfg.getGoodsItems().get(2).productId);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		PayConfig.GoodsItem g = cfg.new GoodsItem(new JSONObject("{\"point_id\":\" 5 \",\"productId\":\"x\",\"title\":\"t\"}"));
		assertEquals("5", g.pointId);
		assertNull(g.price);
		assertEquals("配置文件错误，缺少数据，请检查", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
