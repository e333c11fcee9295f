/*
 * Keeps the game's purchase state (hint count, unlock flags and score) in an encrypted Data.bin
 * file under the app's files directory. The constructor fills the 15 product ids and restores
 * state through load(). It then builds a config from Config.base64EncodedPublicKey for org.a.a.f,
 * and once setup reports success it passes the id list and mGotInventoryListener to mHelper.a. The
 * inventory and purchase listeners set flags in purchases, and the consume listener adds hints.
 * Each of them, like setHints and setScore, ends with update(), which re-encrypts the whole state,
 * but only into a file that setDefaults() has already created.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.a.a.a.b.d;
import org.a.a.a.b.e;
import org.a.a.a.b.f;
import org.a.a.a.b.g;
import org.a.a.a.b.i;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowIAP {
	// In-app billing stuff
		private boolean setupDone = false;
		private Context context;
		/**
		 * Indexed by slot, not by items: 0 is the hint count, 1 is unlock-all-packs, 2 is
		 * unlock-all-levels, and 3 to 12 are packs 1 to 10, stored as 0 or 1.
		 */
		public int[] purchases;				//List of items
		private int score;
		/**
		 * Parallel to items, with 15 entries each; both arrays stay null until
		 * mGotInventoryListener runs.
		 */
		public i[] item_details;	//List of item descriptions
		public String[] item_prices;		//List of item prices
		/**
		 * Fixed order that buyProduct(id) indexes directly, so callers' ids depend on it.
		 */
		public String[] items;				//List of item_id's
		/**
		 * Source of the AES key in encrypt and decrypt; changing it makes an existing save file
		 * fail to decrypt in load().
		 */
		private String password = "my awesome password";		//Password for encryption
		

		public FlowIAP(Context context){
			this.context = context;
			score = 0;
			// There are 13 slots for 15 ids because the three hint products share slot 0, so items
			// and purchases indexes differ: pack_1 is items[5] but purchases[3].
			purchases = new int[13];
			item_details = new i[15];
			item_prices = new String[15];
			items = new String[15];
			items[0] = Config.hints_5_id;
			items[1] = Config.hints_20_id;
			items[2] = Config.hints_60_id;
			items[3] = Config.unlock_all_packs;
			items[4] = Config.unlock_all_levels;
			items[5] = Config.pack_1;
			items[6] = Config.pack_2;
			items[7] = Config.pack_3;
			items[8] = Config.pack_4;
			items[9] = Config.pack_5;
			items[10] = Config.pack_6;
			items[11] = Config.pack_7;
			items[12] = Config.pack_8;
			items[13] = Config.pack_9;
			items[14] = Config.pack_10;
			
			// Checked failures from load() are only logged, so construction continues with
			// whatever load() set before failing; a failed decrypt leaves all zeros.
			try{
				load();
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e){
				e.printStackTrace();
			} catch (NoSuchPaddingException e){
				e.printStackTrace();
			} catch(IllegalBlockSizeException e){
				e.printStackTrace();
			} catch(BadPaddingException e){
				e.printStackTrace();
			} catch(IOException e){
				e.printStackTrace();
			}
						
			Map<String,String> api_keys = new HashMap<String,String>();
			api_keys.put("com.google.play", Config.base64EncodedPublicKey);
			org.a.a.f.c.a_2 config = new org.a.a.f.c.a_2().b(1).a(1).a(api_keys);
			mHelper = new org.a.a.f(AppActivity._appActivity, config.a());
			// setupDone stays false until this callback sees result.b() true, and buyProduct
			// ignores calls until then.
			mHelper.a(new d.d_2() {
			   public void a(e result) {
			      if (!result.b()) {
			         Log.e("iab", result.a());
			         setupDone = false;
			      } else {
			         setupDone = true;
			         List<String> list = new ArrayList<String>();
			         for (int i = 0; i< items.length; i++){
				            list.add(items[i]);
				         }
			         // mGotInventoryListener is already assigned here even though it is declared
			         // below, because field initializers run before the constructor body.
			         mHelper.a(true, list, mGotInventoryListener);
			      }
			   }
			});
		}
		
		public org.a.a.f mHelper;
		f mInventory = null;
		/**
		 * On result.c() it returns before touching prices or flags. Otherwise it keeps the
		 * inventory in mInventory, fills the prices and sets the flag of each owned
		 * non-consumable. Flags are only ever set to 1 here, never cleared, so a product the
		 * inventory lacks keeps the value load() restored.
		 */
		d.e mGotInventoryListener = new d.e() {
		   public void a(e result, f inventory) {
		      Log.d("test", "Query inventory finished.");

		      if (result.c()) return;
		      Log.d("test", "Query inventory was successful.");
		      mInventory = inventory;
		      for(int i = 0; i<items.length; i++){
		    	  item_details[i] = mInventory.a(items[i]);
		    	  // Ids missing from the inventory get "", so after this loop no price entry is
		    	  // null.
		    	  if(item_details[i]!=null)
		    		  item_prices[i] = item_details[i].b();
		    	  else
		    		  item_prices[i] = "";
		      }
		      //Unlock all packs
		      g prem = inventory.b(Config.unlock_all_packs);
		      boolean isPremium = (prem != null && verifyDeveloperPayload(prem));
		      if(isPremium) purchases[1] = 1;
		      //Unlock all levels
		      g prem_2 = inventory.b(Config.unlock_all_levels);
		      boolean isPremium_2 = (prem_2 != null && verifyDeveloperPayload(prem_2));
		      if(isPremium_2){
		    	  purchases[2] = 1;
		    	  // The same call also follows a fresh unlock-all-levels purchase in
		    	  // mPurchaseFinishedListener.
		    	  Thread thread = new Thread(new Runnable(){public void run(){AppActivity.flowNDKBridgeCpp(3);}});thread.start();
		      }
		      //Pack 1
		      g prem_3 = inventory.b(Config.pack_1);
		      boolean isPremium_3 = (prem_3 != null && verifyDeveloperPayload(prem_3));
		      if(isPremium_3) purchases[3] = 1;
		      //Pack 2
		      g prem_4 = inventory.b(Config.pack_2);
		      boolean isPremium_4 = (prem_4 != null && verifyDeveloperPayload(prem_4));
		      if(isPremium_4) purchases[4] = 1;
		      //Pack 3
		      g prem_5 = inventory.b(Config.pack_3);
		      boolean isPremium_5 = (prem_5 != null && verifyDeveloperPayload(prem_5));
		      if(isPremium_5) purchases[5] = 1;
		      //Pack 4
		      g prem_6 = inventory.b(Config.pack_4);
		      boolean isPremium_6 = (prem_6 != null && verifyDeveloperPayload(prem_6));
		      if(isPremium_6) purchases[6] = 1;
		      //Pack 5
		      g prem_7 = inventory.b(Config.pack_5);
		      boolean isPremium_7 = (prem_7 != null && verifyDeveloperPayload(prem_7));
		      if(isPremium_7) purchases[7] = 1;
		      //Pack 6
		      g prem_8 = inventory.b(Config.pack_6);
		      boolean isPremium_8 = (prem_8 != null && verifyDeveloperPayload(prem_8));
		      if(isPremium_8) purchases[8] = 1;
		      //Pack 7
		      g prem_9 = inventory.b(Config.pack_7);
		      boolean isPremium_9 = (prem_9 != null && verifyDeveloperPayload(prem_9));
		      if(isPremium_9) purchases[9] = 1;
		      //Pack 8
		      g prem_10 = inventory.b(Config.pack_8);
		      boolean isPremium_10 = (prem_10 != null && verifyDeveloperPayload(prem_10));
		      if(isPremium_10) purchases[10] = 1;
		      //Pack 9
		      g prem_11 = inventory.b(Config.pack_9);
		      boolean isPremium_11 = (prem_11 != null && verifyDeveloperPayload(prem_11));
		      if(isPremium_11) purchases[11] = 1;
		      //Pack 10
		      g prem_12 = inventory.b(Config.pack_10);
		      boolean isPremium_12 = (prem_12 != null && verifyDeveloperPayload(prem_12));
		      if(isPremium_12) purchases[12] = 1;
		      
		      try {
					// Persists the flags; nothing is written if the save file does not exist yet.
					update();
				} catch (IOException e) {
					e.printStackTrace();
				}
		   }
		};
		
		/**
		 * id indexes items, not purchases. Calls made before setup succeeds are dropped without
		 * notice.
		 */
		public void buyProduct(int id){
			if(setupDone){
				mHelper.a((AppActivity)context, items[id], 10001, mPurchaseFinishedListener, "");
			}
		}
		
		boolean verifyDeveloperPayload(g p) {
			   String payload = p.d();
			   return true;
			}
		
		/**
		 * Hint products are not counted here. They go to mHelper.a with mConsumeFinishedListener,
		 * and purchases[0] grows only when that listener reports success. Every other id sets its
		 * flag at once and is saved by update().
		 */
		d.c mPurchaseFinishedListener = new d.c() 
		{
		   public void a(e result, g purchase) {
		      if (result.c()) {
		         return;
		      }
		      else if (!verifyDeveloperPayload(purchase)) {
		         return;
		      }
		      JSONObject json = null;
		      try
		      {
		    	  json = new JSONObject(mInventory.a(purchase.c()).c());
		      }catch(Exception e){
		    	  
		      }
		      BigDecimal itemPriceDec = BigDecimal.ZERO;
		      String currencyCode = "";
		      if(json != null){
		    	  try {
		    		  currencyCode = json.getString("price_currency_code");
		    		  itemPriceDec = BigDecimal.valueOf(json.getLong("price_amount_micros") / 1000000l);
		    	  } catch (JSONException e) {	
		    	  }
		      }
		      if(purchase.c().equals(Config.hints_5_id) || purchase.c().equals(Config.hints_20_id) || purchase.c().equals(Config.hints_60_id)){
		         mHelper.a(purchase, mConsumeFinishedListener);
		      }
		      if(purchase.c().equals(Config.unlock_all_packs)) purchases[1] = 1;
		      if(purchase.c().equals(Config.unlock_all_levels)){
		    	  purchases[2] = 1;
		    	  Thread thread = new Thread(new Runnable(){public void run(){AppActivity.flowNDKBridgeCpp(3);}});thread.start();
		      }
		      if(purchase.c().equals(Config.pack_1)) purchases[3] = 1;
		      if(purchase.c().equals(Config.pack_2)) purchases[4] = 1;
		      if(purchase.c().equals(Config.pack_3)) purchases[5] = 1;
		      if(purchase.c().equals(Config.pack_4)) purchases[6] = 1;
		      if(purchase.c().equals(Config.pack_5)) purchases[7] = 1;
		      if(purchase.c().equals(Config.pack_6)) purchases[8] = 1;
		      if(purchase.c().equals(Config.pack_7)) purchases[9] = 1;
		      if(purchase.c().equals(Config.pack_8)) purchases[10] = 1;
		      if(purchase.c().equals(Config.pack_9)) purchases[11] = 1;
		      if(purchase.c().equals(Config.pack_10)) purchases[12] = 1;
	    	      
		      try {
					update();
				} catch (IOException e) {
					e.printStackTrace();
				}
		   }
		};
		
		d.a_2 mConsumeFinishedListener = new d.a_2() 
		{
			   public void a(g purchase, e result) {
			      // Example: a successful consume of hints_20_id with purchases[0] = 3 leaves 23,
			      // which update() saves. On failure nothing changes and nothing is saved.
			      if (result.b()) 
			      {
			    	  if(purchase.c().equals(Config.hints_5_id)) purchases[0] += 5;
			    	  if(purchase.c().equals(Config.hints_20_id)) purchases[0] += 20;
			    	  if(purchase.c().equals(Config.hints_60_id)) purchases[0] += 60;
			    	  
			    	  try {
							update();
						} catch (IOException e) {
							e.printStackTrace();
						}
			      }
			   }
			};
		
		
		//Gets number of hints
		public int getHints(){
			return purchases[0];
		}
			
		//Gets item prices
		public String[] getItemPrices(){
			// Returns the live array, not a copy, so callers see later price updates and can alter
			// it.
			return item_prices;
		}
		
		//Creates new encrypted save file with default values
		public void setDefaults(){
			// Resets every slot, with hints set to Config.defaultHints and all flags and the score
			// set to 0, and overwrites any existing save file.
			String root = context.getApplicationContext().getFilesDir().getAbsolutePath();
			String fname = "/Data.bin";
			String filepath = root + fname;
			purchases[0] = Config.defaultHints;
			for(int i = 1; i<purchases.length; i++){
				purchases[i] = 0;
			}
			String content = "";
			// Layout shared with update(): each value is followed by a separator token, and the
			// score comes last after an extra space. For D default hints this gives "D
			// random0string 0 random1string ... 0 random12string  0", which load() reads back by
			// alternating nextInt() and next().
			content += purchases[0] + " random0string ";
			for(int i = 1; i < purchases.length; i++){
				content += purchases[i] + " random"+i+"string ";
			}
			score = 0;
			content += " " + score;
			
			byte[] ciphertext = null;
			try {
				ciphertext = encrypt(content.getBytes());
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e){
				e.printStackTrace();
			} catch (NoSuchPaddingException e){
				e.printStackTrace();
			} catch(IllegalBlockSizeException e){
				e.printStackTrace();
			} catch(BadPaddingException e){
				e.printStackTrace();
			} catch(IOException e){
				e.printStackTrace();
			}
			
			File f = new File(filepath);
			try {
				// Creating the file here is what lets update() write later, since update() skips
				// writing when the file is absent.
				f.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
            OutputStream myOutput = null;
            if(f.exists()){
				try {
					myOutput = new FileOutputStream(f);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
				try {
					myOutput.write(ciphertext);
				} catch (IOException e) {
					e.printStackTrace();
				}
	            try {
					myOutput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
		}
		
		//Sets number of hints
		public void setHints(int hint){
			// Also takes the current score from AppActivity.getScore() unless it returns -1, in
			// which case the stored score is kept.
			purchases[0] = hint;
			int temp_score = AppActivity.getScore();
			if(temp_score != -1) score = temp_score;
			try {
				update();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		public void setScore(int scr){
			// The score exists only in this object and the save file, so it is saved right away.
			score = scr;
			try {
				update();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		//Updates encrypted save file
		public void update() throws IOException{
			// Rebuilds the whole plaintext from purchases and score and overwrites the file, so
			// each call replaces the previous state. When the file is missing it writes nothing
			// and throws nothing.
			String root = context.getApplicationContext().getFilesDir().getAbsolutePath();
			String fname = "/Data.bin";
			String filepath = root + fname;	
			String content = "";
			for(int i = 0; i < purchases.length; i++){
				content += purchases[i] + " random"+i+"string ";
			}
			
			content += " " +score;

			File f = new File(filepath);
			byte[] ciphertext = null;
			try {
				ciphertext = encrypt(content.getBytes());
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e){
				e.printStackTrace();
			} catch (NoSuchPaddingException e){
				e.printStackTrace();
			} catch(IllegalBlockSizeException e){
				e.printStackTrace();
			} catch(BadPaddingException e){
				e.printStackTrace();
			}
			
            OutputStream myOutput = null;
            if(f.exists()){
				myOutput = new FileOutputStream(f);
				myOutput.write(ciphertext);
				myOutput.close();
            }

		}
		
		//Loads encrypted save file
		private void load() throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
			// A missing save file returns early and leaves the constructor's zeros, and update()
			// will not create the file.
			String root = context.getApplicationContext().getFilesDir().getAbsolutePath();
			String fname = "/Data.bin";
			String filepath = root + fname;	
			File f = new File(filepath);
			if(!f.exists()){
				return;
			}
			else{
				InputStream in = new FileInputStream(f);
				byte[] cipher_data = new byte[(int) f.length()];
				in.read(cipher_data);
				in.close();
				byte[] plaintext = decrypt(cipher_data);
				String ptext = new String(plaintext);

				Scanner sc = new Scanner(ptext);
				int[] temp = new int[purchases.length];
				int count = 0;
				// The first pass counts number/separator pairs to tell the full 13-slot layout
				// from a shorter one. Full text gives 13 numbers and count ends at 13. Text with 8
				// pairs and a trailing number gives 9 numbers, after which hasNext() is false and
				// count is 9.
				for(int i = 0; i<purchases.length; i++){
					temp[i] = sc.nextInt();
					count++;
					if(sc.hasNext()) sc.next();
					else break;
				}
				sc.close();
				
				// In the short layout the first three values keep their slots and the next five go
				// to slots 8 to 12 (packs 6 to 10). Slots 3 to 7 keep their previous values, later
				// numbers are ignored and score is not read. update() then rewrites the file in
				// the full layout.
				if(count < purchases.length){
					purchases[0] = temp[0];
					purchases[1] = temp[1];
					purchases[2] = temp[2];
					purchases[8] = temp[3];
					purchases[9] = temp[4];
					purchases[10] = temp[5];
					purchases[11] = temp[6];
					purchases[12] = temp[7];
					
					update();
				}
				else{
					// Reads 13 values, skipping each separator, then the final score.
					Scanner scan = new Scanner(ptext);
					for(int i=0; i < purchases.length; i++){
						purchases[i] = scan.nextInt();
						scan.next();					//Skip separator token
					}
					score = scan.nextInt();
					scan.close();
				}
			}
			String fname_levels = "/flowv2.dat";
			String filepath_levels = root + fname_levels;	
			File f_levels = new File(filepath_levels);
			if(f_levels.exists()){
				Scanner sc = new Scanner(f_levels);
				int total = 0;
				for(int x = 0; x<20; x++){
					for(int y = 0; y<150; y++){
						int value = Integer.parseInt(sc.next());
						if(x<10){
							if(value == 2) total += (x+1);
							if(value == 3) total += (x+1)*2;
							if(value == 4) total += (x+1)*3;
						}
						else{
							if(value == 2) total += (x-10+1);
							if(value == 3) total += (x-10+1)*2;
							if(value == 4) total += (x-10+1)*3;
						}
					}
				}
				sc.close();
			}
		}
		
		//Decrypt
		private byte[] decrypt(byte[] encrypted) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
	        // The key is the first 16 bytes of the 20-byte SHA-1 digest of the password, an
	        // AES-128 key. encrypt derives it the same way, which is what lets load() read what
	        // update() wrote.
	        byte[] key = password.getBytes("UTF-8");
	        MessageDigest sha = MessageDigest.getInstance("SHA-1");
	        key = sha.digest(key);
	        key = Arrays.copyOf(key, 16); 
	        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");

	        // Instantiate the cipher
	        Cipher cipher = Cipher.getInstance("AES");
	        // "AES" alone uses the provider's default mode and padding, so both methods must keep
	        // the same transformation string.
	        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);

			// Data written under another key or corrupted usually fails here with
			// BadPaddingException, which load() passes up to the constructor.
			byte[] text = cipher.doFinal(encrypted);

			return text;
	    }
		
		//Encrypt
		private byte[] encrypt(byte[] raw) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
	        // Must stay in step with decrypt's key derivation and transformation, or existing save
	        // files can no longer be read.
	        byte[] key = password.getBytes("UTF-8");
	        MessageDigest sha = MessageDigest.getInstance("SHA-1");
	        key = sha.digest(key);
	        key = Arrays.copyOf(key, 16); 
	        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");

	        // Instantiate the cipher
	        Cipher cipher = Cipher.getInstance("AES");
	        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
	        byte[] encrypted = cipher.doFinal(raw);
	        return encrypted;
	    }

}
