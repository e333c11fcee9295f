package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.a.a.f;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlowIAPTest {
	private final File data = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Data.bin");

	@Before
	public void emptyStore() {
		f.products.clear();
		f.owned.clear();
		f.paid = false;
	}

	private static FlowIAP start() {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		assertSame(activity, AppActivity._appActivity);
		return AppActivity._appActivity.flowIAP;
	}

	//A save in Data.bin's own format: counters with their separators, then the score
	private static String save(int score, int... counters) {
		String content = "";
		for (int i = 0; i < counters.length; i++) content += counters[i] + " random" + i + "string ";
		return content + " " + score;
	}

	private static Cipher cipher(int mode) throws Exception {
		byte[] key = MessageDigest.getInstance("SHA-1").digest("my awesome password".getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"));
		return cipher;
	}

	private void write(String content) throws Exception {
		Files.write(data.toPath(), cipher(Cipher.ENCRYPT_MODE).doFinal(content.getBytes()));
	}

	private String read() throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Files.readAllBytes(data.toPath())));
	}

	@Test
	public void startLoadsSaveAndQueriesStore() throws Exception {
		write(save(42, 7, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1));
		f.products.put(Config.hints_5_id, "{\"price\":\"$0.99\"}");
		FlowIAP iap = start();
		assertEquals(7, iap.getHints());
		assertEquals(1, iap.purchases[12]);
		assertEquals("$0.99", iap.getItemPrices()[0]);
	}
}
