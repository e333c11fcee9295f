/*
 * Tests FlowIAP through the AppActivity that creates it, using the billing helper f's static
 * product map, owned set and paid flag as the store. Each test may write an AES-encrypted
 * Data.bin, start the activity, call FlowIAP, and then check its fields and the decrypted file.
 * The store state is shared across tests, so emptyStore resets it before each one.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
	/**
	 * Data.bin sits in the app's files directory, which the save helpers write and read directly.
	 */
	private final File data = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Data.bin");

	@Before
	public void emptyStore() {
		// The store is static, so without this reset, products, ownership or payment left by one
		// test would change the next.
		f.products.clear();
		f.owned.clear();
		f.paid = false;
	}

	private static FlowIAP start() {
		// setup() runs onCreate, which creates the FlowIAP that start returns.
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		assertSame(activity, AppActivity._appActivity);
		return AppActivity._appActivity.flowIAP;
	}

	//A save in Data.bin's own format: counters with their separators, then the score
	private static String save(int score, int... counters) {
		String content = "";
		// For example, save(5, 1, 2) gives "1 random0string 2 random1string  5", with two spaces
		// before the score.
		for (int i = 0; i < counters.length; i++) content += counters[i] + " random" + i + "string ";
		return content + " " + score;
	}

	private static Cipher cipher(int mode) throws Exception {
		// The AES key is the first 16 bytes of the SHA-1 digest of the password, so write and read
		// always use the same key.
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
		// The thirteenth counter is slot 12 of purchases.
		assertEquals(1, iap.purchases[12]);
		assertEquals("$0.99", iap.getItemPrices()[0]);
	}

	@Test
	public void startRestoresOwnedPurchasesAndPrices() throws Exception {
		write(save(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
		f.owned.addAll(Arrays.asList(Config.unlock_all_packs, Config.unlock_all_levels, Config.pack_1, Config.pack_10));
		f.products.put(Config.pack_1, "{\"price\":\"$1.99\"}");
		FlowIAP iap = start();
		// Owned unlock_all_packs, unlock_all_levels, pack_1 and pack_10 fill slots 1, 2, 3 and 12.
		// Slot 0 counts hints.
		assertArrayEquals(new int[] {0, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 1}, iap.purchases);
		assertEquals("$1.99", iap.getItemPrices()[5]);
		// pack_2 is not among the listed products, so its price is empty.
		assertEquals("", iap.getItemPrices()[6]);
		assertEquals(save(0, 0, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 1), read());
	}

	@Test
	public void buyConsumesHintPacksAndUnlocksTheRest() throws Exception {
		write(save(0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
		FlowIAP iap = start();
		f.paid = true;
		for (int id = 0; id < 15; id++) iap.buyProduct(id);
		// Hints go from 1 to 86, which is 1 plus 5, 20 and 60 from the three hint packs. The other
		// twelve products each set their slot to 1.
		assertEquals(86, iap.getHints());
		assertEquals(save(0, 86, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1), read());
	}

	@Test
	public void buyUnpaidChangesNothing() throws Exception {
		String saved = save(0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		write(saved);
		FlowIAP iap = start();
		// With paid false, f answers every purchase as unpaid, so neither the counters nor the
		// file change.
		for (int id = 0; id < 15; id++) iap.buyProduct(id);
		assertArrayEquals(new int[] {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, iap.purchases);
		assertEquals(saved, read());
	}

	@Test
	public void setHintsKeepsScoreWhenTheGameHasNone() throws Exception {
		write(save(42, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
		FlowIAP iap = start();
		iap.setHints(12);
		assertEquals(12, iap.getHints());
		assertEquals(save(42, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0), read());
	}

	@Test
	public void setScoreIsSaved() throws Exception {
		write(save(0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
		start().setScore(99);
		assertEquals(save(99, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0), read());
	}

	@Test
	public void setDefaultsWritesNewSave() throws Exception {
		write(save(42, 9, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1));
		FlowIAP iap = start();
		iap.setDefaults();
		assertEquals(Config.defaultHints, iap.getHints());
		assertEquals(save(0, Config.defaultHints, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0), read());
	}

	@Test
	public void nextStartReadsBackWhatWasSaved() throws Exception {
		FlowIAP iap = start();
		iap.setDefaults();
		iap.setHints(12);
		iap.setScore(42);
		assertEquals(12, start().getHints());
		assertEquals(save(42, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0), read());
	}

	@Test
	public void olderShorterSaveIsReadIntoItsSlotsAndRewritten() throws Exception {
		write(save(0, 3, 1, 0, 1, 0, 1, 0, 1));
		// A flowv2.dat of 3000 numbers is written next to Data.bin before the eight-counter save
		// is read.
		Files.write(new File(data.getParentFile(), "flowv2.dat").toPath(), "2 ".repeat(20 * 150).getBytes());
		FlowIAP iap = start();
		// The first two counters keep slots 0 and 1, the other six move to slots 7 to 12, and
		// slots 2 to 6 stay zero.
		assertArrayEquals(new int[] {3, 1, 0, 0, 0, 0, 0, 0, 1, 0, 1, 0, 1}, iap.purchases);
		assertEquals(save(0, 3, 1, 0, 0, 0, 0, 0, 0, 1, 0, 1, 0, 1), read());
	}

	@Test
	public void updateWithoutSaveFileWritesNone() throws Exception {
		start().update();
		assertFalse(data.exists());
	}
}
