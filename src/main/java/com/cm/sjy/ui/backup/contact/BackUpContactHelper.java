/*
 * Backs up the device's contacts into a timestamped vCard file and restores contacts from such a
 * file, using the Android contacts provider and the ez-vcard library. A backup runs on an
 * AsyncTask in which backupContact appends each kept contact's vCard export to one file; the file
 * path is the task result, and that file is then handed to UploadFileHelper together with the
 * contact count. The manual path keeps its task and uploader in fields so that stopAsyncTask and
 * isUserBackUpRun can reach them. Restore reads the cards one at a time and looks for a local
 * contact with the same display name and a shared normalized phone number; it updates that contact
 * if one is found and inserts a new one otherwise. Automatic backup is gated by the static
 * isRunAutoAction flag and by BackUpTimeHelper, and on some devices it first asks for the disk
 * list.
 */
package com.cm.sjy.ui.backup.contact;

import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.blankj.utilcode.util.CloseUtils;
import com.blankj.utilcode.util.FileUtils;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.http.BaseAsyncTask;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.GetDiskListWXJHttpBaseInter;
import com.cm.sjy.http.StateException;
import com.cm.sjy.listener.OnBaseAsyncTaskListener;
import com.cm.sjy.listener.OnSimpleBackUpListener;
import com.cm.sjy.protocol.wxj.GetDiskListInfoReq;
import com.cm.sjy.ui.backup.BackUpTimeHelper;
import com.cm.sjy.ui.backup.contact.cp.GetBakDataResponse;
import com.cm.sjy.utils.CMFileUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.UploadFileHelper;
import com.cm.weixiangji.R;

import ezvcard.VCard;
import ezvcard.android.AndroidCustomFieldScribe;
import ezvcard.android.ContactOperations;
import ezvcard.io.text.VCardReader;
import ezvcard.property.Telephone;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class BackUpContactHelper {

	private static final String TAG = "BackUpContactHelper";
	/**
	 * 是否已经执行自己后台通讯录行为，如果true，则下次不执行，防止重复执行
	 */
	public static boolean isRunAutoAction = false;

	/**
	 * Singleton instance, created lazily by getInstance.
	 */
	private static BackUpContactHelper instance;
	/**
	 * The manual backup task, or null when there is none; onUserBackUpError, stopAsyncTask and
	 * isUserBackUpRun read it and reset it.
	 */
	BaseAsyncTask backContact;
	/**
	 * Only the finally block of the restore task touches this: it clears the map and sets it to
	 * null.
	 */
	private Map<String,List<String>> localContacts = new HashMap<String,List<String>>();

	private BackUpContactHelper() {
	}

	/**
	 * The second null check inside the lock stops two threads that both passed the first check
	 * from each creating an instance.
	 */
	public static BackUpContactHelper getInstance() {
		if (instance == null) {
			synchronized (BackUpContactHelper.class) {
				if (instance == null) {
					instance = new BackUpContactHelper();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Debug dump to standard output: every Contacts row and every Data row, printing the first 38
	 * columns of each. It then queries for a contact with one fixed display name and prints a
	 * marker if such a row exists.
	 */
	public static void queryContactData(){
		Cursor contactCursor = WorkApp.workApp.getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI, null, null,
                null, null);

        if (contactCursor != null) {


            while (contactCursor.moveToNext()) {


                for (int i = 0; i < 38; i++) {
                    System.out.print(contactCursor.getString(i) + " ");
                }




                System.out.println("1-----------------");
            }


        }

        Cursor dataCursor = WorkApp.workApp.getContentResolver().query(
                 ContactsContract.Data.CONTENT_URI, null,
                null, null);
        if (dataCursor != null) {


            while (dataCursor.moveToNext()) {




                for (int i = 0; i < 38; i++) {
                    System.out.print(dataCursor.getString(i) + " ");
                }

                System.out.println("2-----------------");
            }

        }
        
        
        // Runs an exact display-name match, the same selection that queryIsRepeat uses.
        Cursor dataCursor2 = WorkApp.workApp.getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI, new String[]{ ContactsContract.Contacts.DISPLAY_NAME,
               ContactsContract.Contacts.HAS_PHONE_NUMBER,ContactsContract.Contacts._ID,ContactsContract.Contacts.DISPLAY_NAME}, ContactsContract.Contacts.DISPLAY_NAME + "= ? ",
               new String[]{"测试联系人"}, null);

          if(dataCursor2!=null&&dataCursor2.moveToFirst()){
        	  System.out.println("------2222222222-----------");
          }
          
	}

	/**
	 * 恢复通讯录
	 * 
	 * @param vcardFilePath
	 *            通讯录文件
	 * @param onBaseTaskListener
	 *            恢复进度及结果的回调
	 */

	public void restoreContacts(String vcardFilePath, final OnBaseAsyncTaskListener onBaseTaskListener) {
		// Errors thrown while building or starting the task are only logged here, and the listener
		// is not told.
		try {
			final File vcardFile = new File(vcardFilePath);
			// A missing file reports onError and returns before any task is created.
			if (FileUtils.isFileExists(vcardFilePath)) {
			} else {
				LogUtils.e(TAG, "restoreContacts 文件错误");
				onBaseTaskListener.onError();
				return;
			}
			LogUtils.i("文件大小："+vcardFile.length());
			// The task returns "" when it reaches the end of the file and "1000" when the reader
			// itself fails. A failure on a single card is caught inside the loop, so the remaining
			// cards are still processed.
			BaseAsyncTask restoreBackUpContact = new BaseAsyncTask(onBaseTaskListener) {
				@Override
				protected String doInBackground(Void... params) {
					VCardReader reader = null;
					try {
						reader = new VCardReader(vcardFile);
						reader.registerScribe(new AndroidCustomFieldScribe());//读取姓名,需要做兼容
						// index counts cards restored without error and is sent as progress; i
						// counts every card read and is used only in the logs.
						int index = 0;
						int i = 1;
						ContactOperations operations = new ContactOperations(WorkApp.workApp);
						while (true) {
							// readNext returns null at the end of the stream, which ends the loop.
							VCard vCard = reader.readNext();
							if (null == vCard) {
								break;
							}
							try {
								List<String> connums = null ;
								String name = "";
								if(null != vCard.getFormattedName()){
									name = vCard.getFormattedName().getValue();
									
								}
								List<Telephone> number = vCard.getTelephoneNumbers();
								connums = new ArrayList<String>();
								StringBuffer buffer = new StringBuffer(name);
								if (null != number && number.size() > 0) {
									for (Telephone num : number) {
										if (num != null) {
											// Numbers are normalized with replaceMobileSpecial so
											// that they can be compared with the local numbers,
											// which queryIsRepeat normalizes the same way.
											connums.add(StringUtils.replaceMobileSpecial(num.getText()));//得到不包含特殊符号的纯数字
											buffer.append(";");
											buffer.append(StringUtils.replaceMobileSpecial(num.getText()));
										}
									}
								}
								// 显示名与姓名字段不一致时，只用FamilyName字段保存显示名
								VCard checkedVCard = checkVcardName(vCard);
								// Returns the matching contact's ID as a string, or null. Example:
								// a card named "Ann" with the number 555-0100 matches a local
								// "Ann" (ID 42) that holds 5550100, so updateContact runs with 42;
								// with no match, insertContact creates a new contact.
								String contactId = queryIsRepeat(name, connums);
								LogUtils.i("AAA---contactId!!!contactId:"+contactId+" name:"+name+" "+connums.toString()+" index:"+i);
								if(null !=contactId && contactId.length()>0){
									LogUtils.i("AAA---存在相同的数据,调用update方法!!!" + name + " " + contactId+" index:"+i);
									operations.updateContact(checkedVCard, Integer.parseInt(contactId));

								}else{
									LogUtils.i("AAA---新建通讯录记录!!!"+ name+" index:"+i);
									operations.insertContact(checkedVCard);
									
								}
								// Publishes the value before it is incremented, so the first
								// successful card reports 0.
								this.publishProgress(index++);
							} catch (Throwable e) {
								e.printStackTrace();
							}
							// Runs after the inner try, so it advances even for cards that failed.
							i++;
						}
						
						LogUtils.i(TAG, "restore end ");
						return "";
					} catch (Throwable e) {
						e.printStackTrace();
						LogUtils.e(TAG, e.toString());
						return "1000";
					} finally {
						// The reader is closed whether the loop ended normally or threw.
						CloseUtils.closeIO(reader);
						if (localContacts != null) {
							localContacts.clear();
							localContacts = null;
						}
					}
				}

				
			};
			// Plain execute(), unlike the backup paths, which use THREAD_POOL_EXECUTOR.
			restoreBackUpContact.execute();
		} catch (Throwable e) {
			LogUtils.e(e.toString());
		}

	}

	/**
	 * 如果DISPALY_NAME和FamilyName,GivenName都不相同，则判定为没有填写FamilyName和GivenName
	 */
	private VCard checkVcardName(VCard card) {
		// Builds family+given and given+family. If the display name is non-empty and equals
		// neither, the whole display name goes into family and given is cleared. Example: FN "Li
		// Wei", family "Li", given "Wei" gives "LiWei" and "WeiLi", and neither equals "Li Wei",
		// so family becomes "Li Wei"; FN "LiWei" would leave the card unchanged.
		String displayFullName = "";
		if (card.getFormattedName() != null) {
			displayFullName = card.getFormattedName().getValue();
		}

		String familyName = null;
		String lastName = null;
		if (card.getStructuredName() != null) {
			familyName = card.getStructuredName().getFamily();
			lastName = card.getStructuredName().getGiven();
		}

		String judge1 = (familyName != null ? familyName : "") + (lastName != null ? lastName : "");

		String judge2 = (lastName != null ? lastName : "") + (familyName != null ? familyName : "");

		if (!displayFullName.equals(judge1) && !displayFullName.equals(judge2) && !StringUtils.isEmptyOrNull(displayFullName)) {
			card.getStructuredName().setFamily(displayFullName);
			card.getStructuredName().setGiven(null);
		}

		// The same card object is returned, modified in place.
		return card;
	}

	/**
	 * 查询本地通讯录是否有重复,包含电话号码重复,
	 * name，以及电话号码是否重复
	 * 
	 * @param contectName
	 *            联系人
	 * @return 重复联系人的id，没有重复时为null
	 */
	private String queryIsRepeat(String contectName, List<String> phones) {
		// Only contacts whose display name exactly equals the card's name are candidates.
		Cursor contactCursor = WorkApp.workApp.getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI, new String[]{ ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.HAS_PHONE_NUMBER,ContactsContract.Contacts._ID}, ContactsContract.Contacts.DISPLAY_NAME + "= ? ",
                new String[]{contectName}, null);

       // For each candidate that has at least one number, its phone rows are scanned. The first
       // normalized number found in phones ends the search, closes both cursors and returns that
       // contact's ID.
       if(contactCursor!=null&&contactCursor.moveToFirst()){
    	   int indexHasNumber = contactCursor.getColumnIndex("has_phone_number");
            int indexId = contactCursor.getColumnIndex(ContactsContract.Contacts._ID);
            do {
                int contectId = contactCursor.getInt(indexId);
                int contactNumber = contactCursor.getInt(indexHasNumber);
                // 该联系人是否有电话号码 （0没有  >0 有）
                if (contactNumber > 0) {
                    Cursor phone = WorkApp.workApp.getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contectId, null, null);

                    if (phone != null && phone.moveToFirst()) {
                        // For phone rows, the data1 column holds the number (Phone.NUMBER).
                        int indexP = phone.getColumnIndex("data1");
                        do {
                            // 获取电话号码
                            String str = phone.getString(indexP);
                            str = StringUtils.replaceMobileSpecial(str);
                            boolean ispresent = phones != null && phones.contains(str);

                            if (ispresent) {

        						LogUtils.d("云端包含本地一个手机,直接update数据!!!");
                                CloseUtils.closeIO(phone);
                                CloseUtils.closeIO(contactCursor);
                                return contectId + "";
                            }
                        } while (phone.moveToNext());
                        
                    }
                    CloseUtils.closeIO(phone);
                }

            } while (contactCursor.moveToNext());
        }
        CloseUtils.closeIO(contactCursor);

		// Reached when no contact has the name, or when none of the named contacts shares a
		// number.
		return null;

	}

	// 备份通讯录
	private String backupContact(final BaseAsyncTask onBaseTaskListener, final String filePath, final File path) {
		// Declared outside the try so that the finally block can close them after an error.
		FileInputStream vcardInputStream = null;
		FileOutputStream fos = null;
		try {
			int totalCount = 0;
			LogUtils.e("filePath: "+filePath+",path: "+path.getAbsolutePath());
			
			// Every contact is listed; canNotBack filters them one row at a time.
			Cursor cursor = WorkApp.workApp.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
			int indexP = cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
			fos = new FileOutputStream(path);
			byte[] buffer = new byte[1024];
			int len = 0;
			// The task passes itself as onBaseTaskListener, so cancelling the task stops the loop
			// at the next contact.
			while (cursor.moveToNext() && onBaseTaskListener != null && !onBaseTaskListener.isCancelled()) {
				if (canNotBack(cursor)) {
					continue;
				}

				String lookupKey = cursor.getString(indexP);
				LogUtils.e("indexP: "+indexP+",lookupKey: "+lookupKey);
				// CONTENT_VCARD_URI plus the lookup key exports just that contact as vCard text.
				// Its bytes are appended raw, so the file becomes a sequence of vCards, which
				// VCardReader in restore reads one after another.
				Uri targetUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
				AssetFileDescriptor fd = WorkApp.workApp.getContentResolver().openAssetFileDescriptor(targetUri, "r");
				vcardInputStream = fd.createInputStream();
				
				while ((len = vcardInputStream.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
				vcardInputStream.close();
				if (onBaseTaskListener != null) {
					// Progress is the 1-based count of contacts written so far; skipped contacts
					// are not counted.
					onBaseTaskListener.customPublishProgress((++totalCount));
				}
			}
			CloseUtils.closeIO(cursor);
			fos.close();
			
		} catch (Throwable e) {
			LogUtils.e(e.toString());
			CloseUtils.closeIO(fos);
			// Deletes the partial file on any error.
			path.delete();
		} finally {
			CloseUtils.closeIO(vcardInputStream);
			CloseUtils.closeIO(fos);
		}
		// An exception deletes the partial file, so callers judge success only by whether the file
		// exists and is non-empty.
		return path.getAbsolutePath();
	}

	//判断是否可以备份
	public boolean canNotBack(Cursor cursor){
		// Returns true, meaning skip, when the contact has no display name or no phone number.
		boolean skip = false;
		String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
		String name = cursor.getString(cursor
				.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

		Cursor phone = WorkApp.workApp.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);

		String tempPhone = "";
		// Each row overwrites tempPhone, so only the last number is kept, with dashes and spaces
		// removed. Example: "138 0000-1111" becomes "13800001111".
		while(phone!= null && phone.moveToNext()) {
			tempPhone = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			tempPhone = tempPhone.replace("-", "");//去掉连接线
            tempPhone = tempPhone.replace(" ", "");

		}
		
		CloseUtils.closeIO(phone);
		 if(TextUtils.isEmpty(name) || TextUtils.isEmpty(tempPhone)){
			 skip = true;//如果有一个为空,就跳过
			 LogUtils.d("跳过 name: "+name+",tempPhone: "+tempPhone);
		 }
		
		return skip;
	}

	/**
	 * 获取联系人数量 ——效率高
	 * 
	 * @return 联系人数量，出错时为-1
	 */
	public int getContactCount() {
		// The "_count" projection asks the provider for the row count, returned in the first
		// column of the first row.
		Cursor cont = WorkApp.workApp.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{ "_count" }, null, null, null);

		try {
			cont.moveToFirst();
			return cont.getInt(0);
		} catch (Throwable e) {
			LogUtils.e(TAG, e.toString());
			// -1 marks a failed query; getContactNum turns it into 0.
			return -1;
		} finally {
			cont.close();
			cont = null;
		}

	}
	
	/**
	 * 获取通讯录数量,出错时为0
	 * @return
	 */
	public static int getContactNum(){
		// Both -1 and a thrown error give 0, so callers see no contacts rather than an error.
		int contactNum = 0;
		try {
			int count = BackUpContactHelper.getInstance().getContactCount();
			if (count != -1) {
				contactNum = count;
			}
		} catch (Throwable e) {
			LogUtils.e(e.toString());
		}
		return contactNum;
	}
	
	
	/**
	 * Logs the ID, has_phone_number flag and display name of each contact.
	 */
	private void getContact(){
		 Cursor phones = WorkApp.workApp.getContentResolver().query(
	                ContactsContract.Contacts.CONTENT_URI, new String[]{ ContactsContract.Contacts.DISPLAY_NAME,
	               ContactsContract.Contacts.HAS_PHONE_NUMBER,ContactsContract.Contacts._ID}, null, null, null);

	          if(phones!=null&&phones.moveToFirst()){
	        	int  indexHasNumber = phones.getColumnIndex("has_phone_number");
	        	int  indexId = phones.getColumnIndex(ContactsContract.Contacts._ID);
	        	int  indexDisplayName = phones.getColumnIndex("display_name");
	        	
	                do {

	                    int contectId = phones.getInt(indexId);
	                    int contactNumber = phones.getInt(indexHasNumber);
	                    String name = phones.getString(indexDisplayName);
	            		LogUtils.d("contectId:"+contectId+" hasPhoneNumber:"+contactNumber+" displayName:"+name);

	                } while (phones.moveToNext());
	            }
	          
	          
	}

	/**
	 * 初始化通讯录备份信息
	 */
	private static String checkBackUpContactsFile(){
		// The path comes from SDPATH_BACK_UP_CONTACT formatted with the current time as
		// yyyyMMddHHmmss. The file is then created, and null is returned if it does not exist
		// afterwards or if any step throws.
		String contectFiepath = null;
		try{
			long lime = System.currentTimeMillis();
			String time = MethodUtils.format_yyyyMMddHHmmss(lime);
			contectFiepath = String.format(CMFileUtils.SDPATH_BACK_UP_CONTACT, time);
			File contactFile = new File(contectFiepath);
			FileUtils.createOrExistsFile(contactFile);
			boolean isExist = FileUtils.isFileExists(contactFile.getAbsolutePath());
			if(isExist){
			}else{
				contectFiepath = null;
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
		return contectFiepath;
	}

	private static boolean toUploadContactFile(UploadFileHelper uploadFileHelp, String contectFiepath,int contactNum,boolean isSilence){

			// An upload starts only when the file exists and is non-empty, and the return value
			// says whether it started. A null path throws inside the try and yields false.
			boolean isHasDataToUpload = false;
		try {
			File file = new File(contectFiepath);
			if (FileUtils.isFileExists(file)) {
				long size = file.length();
				if (size > 0) {
					uploadFileHelp.uploadFile(contectFiepath, contactNum, isSilence);
					isHasDataToUpload = true;
				}
			}
		} catch (Throwable e) {
			LogUtils.e(e.toString());
		}
		return isHasDataToUpload;
	}

	/**
	 * Uploader for the manual backup, created in onPostExecute; stopAsyncTask cancels it and
	 * isUserBackUpRun checks it.
	 */
	UploadFileHelper uploadFileHelper = null;
	/**
	 * 备份通讯录，用户手动进行操作,明确知道用户手动去备份的
	 * @param onBackUpListener
	 */
	public void backupContacts(final OnBaseAsyncTaskListener onBackUpListener, final UploadFileHelper.OnUploadMsgEvenResult uploadMsgEvenResult) {
		try {
			final File file;
			final String filePath = checkBackUpContactsFile();
			if(null == filePath ){
				LogUtils.e(TAG, "backupContacts 文件错误");
				onUserBackUpError(onBackUpListener);
				return;
			}
			file = new File(filePath);
			// Stored in backContact so that stopAsyncTask and isUserBackUpRun can find it.
			backContact = new BaseAsyncTask(onBackUpListener) {
				@Override
				protected String doInBackground(Void... params) {
					return backupContact(this, filePath, file);
				}

				@Override
				protected void onPostExecute(String result) {
					// onPostExecute runs on the main thread after backupContact returns the path.
					super.onPostExecute(result);
					uploadFileHelper = new UploadFileHelper();
					//设置上传后的回调
					uploadFileHelper.setUploadMsgEvenResult(uploadMsgEvenResult);
					// The count sent is the provider's total number of contacts, which includes
					// contacts that canNotBack skipped.
					int contactNum = BackUpContactHelper.getContactNum();
					boolean isHasDataToUpload = toUploadContactFile(uploadFileHelper, filePath,contactNum,false);

					// An empty file, or one deleted after an error, yields false here, which
					// reports the error to the caller.
					if(!isHasDataToUpload){//如果本地文件为空,即手机上没有联系人的时候不上传
						onUserBackUpError(onBackUpListener);
					}
				}
			};
			// The thread pool lets this task run alongside other AsyncTasks instead of queueing
			// behind them.
			backContact.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
		} catch (Exception e) {
			LogUtils.e(e.toString());
			onUserBackUpError(onBackUpListener);
		}

	}
	

	
	/**
	 * 错误回调
	 * @param onBackUpListener
	 */
	private void onUserBackUpError(OnBaseAsyncTaskListener onBackUpListener){
		// Cancels the manual task only while it is RUNNING, then drops it and reports onError.
		if (backContact != null && backContact.getStatus() == AsyncTask.Status.RUNNING) {
			backContact.cancel(true);
		}
		backContact = null;
		onBackUpListener.onError();
	}
	

    /**
     * 取消备份以及上传的异步任务
     */
	public void stopAsyncTask(){
		// Cancels and forgets both the backup task and the uploader; either may already be null.
		if (backContact != null && backContact.getStatus() == AsyncTask.Status.RUNNING) {
			backContact.cancel(true);
		}
		backContact = null;
		
		if (uploadFileHelper != null) {
			uploadFileHelper.cancle();
		}
		uploadFileHelper = null;
	}

	/**
	 * 检测是否有通讯录异步任务在执行
	 * @return true 正在执行任务
	 */
	public boolean isUserBackUpRun(){
		// True while the backup task is RUNNING, or while an uploader exists whose job is not
		// cancelled.
		boolean isEixstTask = false;
		if (backContact != null && backContact.getStatus() == AsyncTask.Status.RUNNING) {
			isEixstTask = true;
		}  else if(uploadFileHelper != null && !uploadFileHelper.isJobCancle()){
			isEixstTask = true;
		}
		return isEixstTask;
	}
	
	
    /**
     * Holds one backup list entry from GetBakDataResponse.
     */
    public static class RestoreEvent {
        public RestoreEvent(GetBakDataResponse.BakListEntity entity) {
            this.entity = entity;
        }
        
        public GetBakDataResponse.BakListEntity entity;
    }


    // 是否为静默备份
    boolean isSilence = false;

	/**
	 * 静默备份不需要做UI操作
	 * @param onBaseListener
	 */
	public void silenceBackupContacts(final OnBaseAsyncTaskListener onBaseListener) {
		// Like backupContacts, except that the task is not stored in backContact, so stopAsyncTask
		// and isUserBackUpRun do not see it. The upload is left to the listener.
		try {
			final File file;
			final String filePath = checkBackUpContactsFile();
			if(null == filePath ){
				LogUtils.e(TAG, "backupContacts 文件错误");
				onBaseListener.onError();
				return;
			}
			file = new File(filePath);
			BaseAsyncTask silenceBackUpContact = new BaseAsyncTask(onBaseListener) {
				@Override
				protected String doInBackground(Void... params) {
					//标志为静默备份
					isSilence = true;
					return backupContact(this, filePath, file);
				}

			};
			silenceBackUpContact.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
		} catch (Exception e) {
			LogUtils.e(e.toString());
			onBaseListener.onError();
		}

	}
	
	public boolean isSilence(){
		return isSilence;
	}
	
	public void setSilence(boolean isSilence){
		this.isSilence = isSilence;
	}

	/**
	 自动备份，以及手动备份
	 @param forceBackUp true强制备份,false非强制
	 */
	public static void slienceBackupContacts(boolean forceBackUp) {
		// After the flag is set, later calls in the same process return at once, even forced ones.
		try {
			if (isRunAutoAction) {
				LogUtils.d("此次已启动过自动备份通讯录");
				return;
			}
			// Proceeds when BackUpTimeHelper allows an automatic backup or when the call is
			// forced; in that case the flag is set.
			if (!BackUpTimeHelper.checkCanAutoBackContact() && !forceBackUp) {// 是否可以自动备份
				isRunAutoAction = false;
				return;
			} else {
				isRunAutoAction = true;
			}
			// The backup time is recorded before the contacts are counted, so a run that finds no
			// contacts still counts as a backup.
			BackUpTimeHelper.setContactBackUpTime();
			final int localContactCount = BackUpContactHelper.getInstance().getContactCount();
			if (localContactCount <= 0) {
				LogUtils.i("开始静默备份通讯录-没有联系人，不备份");
				return;
			}
			LogUtils.i("开始静默备份通讯录--开始>");
			// When isNotFirstDevice is true, the device's disk list is fetched first. The backup
			// starts only if the stored "diskSerial" is then non-empty; otherwise a toast says
			// there is no storage.
			if (WorkApp.isNotFirstDevice()) {
				DeviceCmdAgent.getInstance().getDiskListInfo(new GetDiskListInfoReq(1), new GetDiskListWXJHttpBaseInter() {
						    			

			    	@Override
				    	public void onHttpBaseSuccess(int code, String msg, String data) throws JSONException {
							super.onHttpBaseSuccess(code, msg, data);
							if (StringUtils.isEmpty(WorkApp.getShare().getString("diskSerial"))) {
								//即没有存储空间
								MethodUtils.showToast(WorkApp.getContext(), MethodUtils.getString(R.string.wifi_auto_contact_fail_by_disk));
							} else {
								silenceCreateMD5(localContactCount);
							}
						}
			    			
						@Override
						public void onFailure(StateException stateException, String error) {
							// The failure, finish and finished callbacks only call super, so the
							// backup does not start on those paths.
							super.onFailure(stateException, error);
						}
			    			
						@Override
						public void onFinish() {
							super.onFinish();
						}
			    			
						@Override
						public void onHttpBaseFinished(int code, String msg, String data) {
							super.onHttpBaseFinished(code, msg, data);
						}
					});
			} else {
				silenceCreateMD5(localContactCount);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Starts the silent backup. When it finishes, the result path is uploaded with isSilence true
     * and the count captured before the backup.
     */
    private static void silenceCreateMD5(final int localContactCount) {
		BackUpContactHelper.getInstance().silenceBackupContacts(new OnSimpleBackUpListener(){
			
			@Override
			public void onPreExecute() {
				super.onPreExecute();
			}
			
			@Override
			public void onProgressUpdate(int progressCount) {
				LogUtils.i("当前进度："+progressCount);
			}
			
			@Override
			public void onError() {
				LogUtils.e("静默备份通讯录出错");
				BackUpContactHelper.getInstance().setSilence(false);
			}
			
			@Override
			public void onPostExecute(String filePath) {
				super.onPostExecute(filePath);
				UploadFileHelper uploadFileHelp = new UploadFileHelper();
				// An empty or missing file routes to onError, which clears the silence flag.
				if(!BackUpContactHelper.toUploadContactFile(uploadFileHelp, filePath,localContactCount,true)){
					onError();
				}

			}
		});
	}
    
}
