/*
 * Sends a restaurant order client's table and order commands to an order server and reads material
 * details from a local XML file. Each network method builds a tab-separated request ending in a
 * carriage return, wraps it in a ClientCommand, shows a progress dialog the user cannot cancel,
 * and starts the command on one Commander that all methods share. The reply comes back to a
 * CommandEventHandler, which checks for the OK or ERR code and posts UI work through
 * runOnUiThread. When MainApplication.gDemo is set, most methods return canned results and send
 * nothing. The material lookups leave their results in public fields, so callers read those fields
 * after a lookup returns true.
 */
package com.bravitra.restaurant;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.bravitra.restaurant.commander.CommandEventHandler;
import com.bravitra.restaurant.commander.Commander;
import com.bravitra.restaurant.protocol.ClientCommand;
import com.bravitra.restaurant.protocol.ServerResponse;
import com.bravitra.restaurant.protocol.Text;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ServerData {

	Timer ping_timer = null;
	/**
	 * Null until the first network call. initCommander sets it back to null on failure, so the
	 * next call tries to connect again with the current Settings.
	 */
	Commander commander = null;

	/**
	 * Language tag passed into every OrderItem built in this class.
	 */
	String lang = "en";

	/**
	 * new Handler() binds to the Looper of the thread that builds this object, so both toast
	 * helpers run on that thread; build this object on the UI thread.
	 */
	public Handler mHandler = new Handler();

	/**
	 * Every command name here, and the two literals in sendPrintOrderToServer and getConnfile, is
	 * fifteen characters, filled out with trailing digits; give any new command the same form.
	 */
	String strPingConst = "PING_6789012345";
	String strGetFileConst = "GET_FILE9012345";
	String strLogInConst = "LOGIN_789012345";
	String strGetOpenTablesConst = "GET_OPEN_TABLES";
	String strSendOrderConst = "SEND_ORDER12345";
	String strGetOrderConst = "GET_ORDER012345";
	String strCloseTableConst = "CLOSE_TABLE2345";
	String strChangeTableConst = "CHANGE_TABLE345";
	String strMergeTableConst = "MERGE_TABLE2345";
	String strVersion = "1.5";
	/**
	 * Reply codes are compared without regard to case. A reply that matches neither code only
	 * hides the progress dialog.
	 */
	String strOKConst = "OK1";
	String strERRORConst = "ERR";

	/**
	 * Output of the material lookups. getMaterialInfoFromCode and getMaterialInfoFromID set all
	 * five fields. getMaterialName sets only the three strings. Each call overwrites the last one,
	 * so read these fields right after the call.
	 */
	public long nMaterialID = 0;
	public double dMaterialPrice = 0;
	public String strMaterialName = "";
	public String strMaterialLatinName = "";
	public String strMaterialImageName = "";

	int nCount = 0;

	/**
	 * Posts the toast through mHandler instead of showing it directly, so the Commander callbacks
	 * can call it; they do their other UI work through runOnUiThread.
	 */
	void sendLogMsg(Activity act, final String message) {
		final Activity a = act;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(a, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Same as sendLogMsg, but shows the message with redToast.
	 */
	void sendErrorLogMsg(Activity act, final String message) {
		final Activity a = act;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				redToast.show(a, message);
			}
		});
	}

	/**
	 * Reads Settings.strIP and Settings.nPort on each call, so a changed address takes effect on
	 * the next attempt after a failure. 5000 is passed to Commander as given.
	 */
	void initCommander(Activity act) {
		try {
			Log.i("address", "address" + Settings.strIP + Settings.nPort);
			InetSocketAddress address = new InetSocketAddress(Settings.strIP, Settings.nPort);
			commander = new Commander(address, 5000);
			Log.i("commander", "commander" + commander);
		} catch (Exception e) {
			Log.i("Exception", "Exception");
			commander = null;
			// Any exception while building the address or the Commander leaves commander null and
			// shows commander_faild followed by the exception text.
			sendLogMsg(act, act.getResources().getString(R.string.commander_faild) + e.toString());
			commander = null;
		}
	}

	/**
	 * Makes the commander on first use, as initCommander does; false when the order server
	 * cannot be reached, after initCommander has shown commander_faild.
	 */
	boolean hasCommander(Activity act) {
		if (commander == null)
			initCommander(act);
		return commander != null;
	}

	/**
	 * In demo mode it closes the order screen and reports success at once. Otherwise it sends only
	 * items not yet sent, and only an OK reply closes the screen.
	 */
	public void sendOrderToServer(String sDeviceID, String sUserID, String hallid, String tableid, String header, List<OrderItem> items, final OrderActivity orderActivity) {

		boolean gDemo = ((MainApplication)orderActivity.getApplicationContext()).gDemo;

		if(gDemo) {
			orderActivity.closeOrderActivity();
			Toast.makeText(orderActivity, orderActivity.getResources().getString(R.string.send_successful), Toast.LENGTH_LONG).show();
			return;
		}

		// Header line. For example, device "d1", user "7", hall "2", table "15" and header "h"
		// give "d1\t7\t2\t15\th".
		String strRequest = sDeviceID + "\t" + sUserID + "\t" + hallid + "\t" + tableid + "\t" + header;
		for (OrderItem item : items) {
			// Items already sent are skipped. If every item is sent, the request is just the
			// header line and the closing carriage return. Each item line is id, price, quantity,
			// remark and status separated by tabs. getSelectionListAsString is appended right
			// after status with no separator added here.
			if (!item.isSent())
				strRequest += "\n" + item.getID() + "\t" + item.getPrice() + "\t" + item.getQuantity() + "\t" + item.getRemark() + "\t" + item.getStatus()
						+ item.getSelectionListAsString();
		}
		// Every request in this class ends with a single carriage return.
		strRequest += "\r";
		byte[] bdata = Text.str2byte(strRequest);

		ClientCommand cc = new ClientCommand(strSendOrderConst, bdata, true);

		// The dialog cannot be cancelled, so every path below must hide it: the exception
		// callback, every completed reply, and a failed start.
		final ProgressDialog pd = new ProgressDialog(orderActivity);
		pd.setTitle(orderActivity.getResources().getString(R.string.sending));
		pd.setMessage(orderActivity.getResources().getString(R.string.wait_send));
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();

		CommandEventHandler ch = new CommandEventHandler() {
			@Override
			public void ExceptionOccured(Exception e) {
				sendErrorLogMsg(orderActivity, "SENDORDER " + orderActivity.getResources().getString(R.string.net_error) + e.toString());
				hideProgress();
			}

			@Override
			public void CommandComplete(final ServerResponse sr) {
				// OK closes the order screen and shows send_successful on the UI thread. ERR only
				// shows send_error in red.
				if (sr.getResponseString().compareToIgnoreCase(strOKConst) == 0) {
					orderActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							orderActivity.closeOrderActivity();
							Toast.makeText(orderActivity, orderActivity.getResources().getString(R.string.send_successful), Toast.LENGTH_LONG).show();
						}
					});
				}
				if (sr.getResponseString().compareToIgnoreCase(strERRORConst) == 0) {
					sendErrorLogMsg(orderActivity, orderActivity.getResources().getString(R.string.send_error));
				}
				// Runs for every reply, after any success runnable was posted, so the screen
				// closes before the dialog hides.
				hideProgress();
			}

			protected void hideProgress() {
				orderActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.hide();
					}
				});
			}
		};

		// hasCommander runs first, so commander is non-null before startCommand. If either returns
		// false, the method shows net_start_error and hides the dialog directly on the calling
		// thread, since no callback will do it.
		if (!hasCommander(orderActivity) || !commander.startCommand(cc, ch)) {
			sendErrorLogMsg(orderActivity, "SENDORDER " + orderActivity.getResources().getString(R.string.net_start_error));
			pd.hide();
		}
	}

		/**
		 * Request fields: user, tablewayid, hall, table. In demo mode it only closes the order
		 * screen, with no toast.
		 */
		public void closeTable(String sUserID, String tablewayid,String hallid,String tableid,final OrderActivity orderActivity) {

		boolean gDemo = ((MainApplication)orderActivity.getApplicationContext()).gDemo;

		if(gDemo) {
			orderActivity.closeOrderActivity();
			return;
		}

		String strRequest = sUserID + "\t" + tablewayid + "\t"+ hallid+ "\t" + tableid + "\r";
		byte[] bdata = Text.str2byte(strRequest);

		ClientCommand cc = new ClientCommand(strCloseTableConst, bdata, true);

		final ProgressDialog pd = new ProgressDialog(orderActivity);
		pd.setTitle(orderActivity.getResources().getString(R.string.sending));
		pd.setMessage(orderActivity.getResources().getString(R.string.wait_close));
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();

		CommandEventHandler ch = new CommandEventHandler() {
			@Override
			public void ExceptionOccured(Exception e) {
				sendErrorLogMsg(orderActivity, "CLOSETABLE " + orderActivity.getResources().getString(R.string.net_error) + e.toString());
				hideProgress();
			}

			@Override
			public void CommandComplete(final ServerResponse sr) {
				if (sr.getResponseString().compareToIgnoreCase(strOKConst) == 0) {
					orderActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							orderActivity.closeOrderActivity();
							Toast.makeText(orderActivity, orderActivity.getResources().getString(R.string.close_successful), Toast.LENGTH_LONG).show();
						}
					});
				}
				if (sr.getResponseString().compareToIgnoreCase(strERRORConst) == 0) {
					sendErrorLogMsg(orderActivity, orderActivity.getResources().getString(R.string.close_error));
				}
				hideProgress();
			}

			protected void hideProgress() {
				orderActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.hide();
					}
				});
			}
		};

		if (!hasCommander(orderActivity) || !commander.startCommand(cc, ch)) {
			sendErrorLogMsg(orderActivity, "CLOSETABLE " + orderActivity.getResources().getString(R.string.net_start_error));
			pd.hide();
		}
	}

	/**
	 * In demo mode, any new table id containing "6", such as "6" or "16", is shown as a failed
	 * change; any other id moves straight to that table. Over the network, the screen switches to
	 * newTableID only after an OK reply.
	 */
	public void changeTable(String sUserID, String tablewayid, String hallid, String oldtableid , final OrderActivity orderActivity, final String newTableID) {

		boolean gDemo = ((MainApplication)orderActivity.getApplicationContext()).gDemo;

		if(gDemo) {
			if(newTableID.contains("6")) {
				redToast.show(orderActivity, orderActivity.getResources().getString(R.string.change_error));
				return;
			}
			orderActivity.changeToTable(newTableID);
			Toast.makeText(orderActivity, orderActivity.getResources().getString(R.string.change_successful), Toast.LENGTH_LONG).show();
			return;
		}

		// The old table id comes before the new one, both after user, tablewayid and hall.
		String strRequest = sUserID + "\t" + tablewayid + "\t"+ hallid + "\t" +oldtableid + "\t" + newTableID + "\r";
		byte[] bdata = Text.str2byte(strRequest);

		ClientCommand cc = new ClientCommand(strChangeTableConst, bdata, true);

		final ProgressDialog pd = new ProgressDialog(orderActivity);
		pd.setTitle(orderActivity.getResources().getString(R.string.sending));
		pd.setMessage(orderActivity.getResources().getString(R.string.wait_change));
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();

		CommandEventHandler ch = new CommandEventHandler() {
			@Override
			public void ExceptionOccured(Exception e) {
				sendErrorLogMsg(orderActivity, "CHANGETABLE " + orderActivity.getResources().getString(R.string.net_error) + e.toString());
				hideProgress();
			}

			@Override
			public void CommandComplete(final ServerResponse sr) {
				if (sr.getResponseString().compareToIgnoreCase(strOKConst) == 0) {
					orderActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							orderActivity.changeToTable(newTableID);
							Toast.makeText(orderActivity, orderActivity.getResources().getString(R.string.change_successful), Toast.LENGTH_LONG).show();
						}
					});
				}
				if (sr.getResponseString().compareToIgnoreCase(strERRORConst) == 0) {
					sendErrorLogMsg(orderActivity, orderActivity.getResources().getString(R.string.change_error));
				}
				hideProgress();
			}

			protected void hideProgress() {
				orderActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.hide();
					}
				});
			}
		};

		if (!hasCommander(orderActivity) || !commander.startCommand(cc, ch)) {
			sendErrorLogMsg(orderActivity, "CHANGETABLE " + orderActivity.getResources().getString(R.string.net_start_error));
			pd.hide();
		}
	}

	/**
	 * Like changeTable, but secondTableName is sent as the last field and passed to mergeToTable
	 * after OK. In demo mode a name containing "6" fails.
	 */
	public void mergeTable(String sUserID, String tablewayid, String halltableid, String tableid, final OrderActivity orderActivity, final String secondTableName) {

		boolean gDemo = ((MainApplication)orderActivity.getApplicationContext()).gDemo;

		if(gDemo) {
			if(secondTableName.contains("6")) {
				redToast.show(orderActivity, orderActivity.getResources().getString(R.string.merge_error));
				return;
			}
			orderActivity.mergeToTable(secondTableName);
			Toast.makeText(orderActivity, orderActivity.getResources().getString(R.string.merge_successful), Toast.LENGTH_LONG).show();
			return;
		}

		String strRequest = sUserID + "\t" + tablewayid + "\t"+ halltableid + "\t" + tableid + "\t" + secondTableName + "\r";
		byte[] bdata = Text.str2byte(strRequest);

		ClientCommand cc = new ClientCommand(strMergeTableConst, bdata, true);

		final ProgressDialog pd = new ProgressDialog(orderActivity);
		pd.setTitle(orderActivity.getResources().getString(R.string.sending));
		pd.setMessage(orderActivity.getResources().getString(R.string.wait_merge));
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();

		CommandEventHandler ch = new CommandEventHandler() {
			@Override
			public void ExceptionOccured(Exception e) {
				sendErrorLogMsg(orderActivity, "MERGETABLE " + orderActivity.getResources().getString(R.string.net_error) + e.toString());
				hideProgress();
			}

			@Override
			public void CommandComplete(final ServerResponse sr) {
				if (sr.getResponseString().compareToIgnoreCase(strOKConst) == 0) {
					orderActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							orderActivity.mergeToTable(secondTableName);
							Toast.makeText(orderActivity, orderActivity.getResources().getString(R.string.merge_successful), Toast.LENGTH_LONG).show();
						}
					});
				}
				if (sr.getResponseString().compareToIgnoreCase(strERRORConst) == 0) {
					sendErrorLogMsg(orderActivity, orderActivity.getResources().getString(R.string.merge_error));
				}
				hideProgress();
			}

			protected void hideProgress() {
				orderActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.hide();
					}
				});
			}
		};

		if (!hasCommander(orderActivity) || !commander.startCommand(cc, ch)) {
			sendErrorLogMsg(orderActivity, "MERGETABLE " + orderActivity.getResources().getString(R.string.net_start_error));
			pd.hide();
		}
	}

	/**
	 * Loads the items already sent for a table into the order screen. In demo mode, table ids
	 * containing "6" or "1" (for example "11" or "21") get three fixed items after a 100 ms sleep
	 * on the calling thread. Any other table gets an empty list. AddList runs in both cases.
	 */
	public void getSentItem(String sUserID, String tablewayid, String halltableid,String tableid, final OrderActivity orderActivity) {

		boolean gDemo = ((MainApplication)orderActivity.getApplicationContext()).gDemo;

		if(gDemo) {
			List<OrderItem> items = null;
			try {
				items = new ArrayList<OrderItem>();

				if(tableid.contains("6") || tableid.contains("1")) {
					Thread.sleep(100);

					List<Long> listOfAdditions = new ArrayList<Long>();
					listOfAdditions.add(new Long(1));
					listOfAdditions.add(new Long(6));
					items.add(new OrderItem(1L, "name 1","latinname 1" , lang, "1.jpg", 5.5, 1.0, "", 1, 0, true, listOfAdditions, null));

					items.add(new OrderItem(2L, "name 2","latinname 2", lang,"2.jpg",6.5,2.0,"", 2, 0,true, null, null));

					items.add(new OrderItem(3l, "name 3","latinname 3", lang,"3.jpg",1.5,1.0,"", 3, 0,true, null, null));
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			orderActivity.AddList(items,"");

			return;
		}

		// Same four fields as closeTable, sent with the get-order command.
		String strRequest = sUserID + "\t" + tablewayid+ "\t"+ halltableid + "\t" + tableid + "\r";
		byte[] bdata = Text.str2byte(strRequest);

		ClientCommand cc = new ClientCommand(strGetOrderConst, bdata, true);

		final ProgressDialog pd = new ProgressDialog(orderActivity);
		pd.setTitle(orderActivity.getResources().getString(R.string.receiving));
		pd.setMessage(orderActivity.getResources().getString(R.string.wait_get));
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();

		CommandEventHandler ch = new CommandEventHandler() {
			@Override
			public void ExceptionOccured(Exception e) {
				sendErrorLogMsg(orderActivity, "GETORDER " + orderActivity.getResources().getString(R.string.net_error) + e.toString());
				hideProgress();
			}

			@Override
			public void CommandComplete(final ServerResponse sr) {
				if (sr.getResponseString().compareToIgnoreCase(strOKConst) == 0) {
					orderActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							List<OrderItem> old_order_items = new ArrayList<OrderItem>();

							String BillID = "";
							String tableNote = "";
							if(sr.payload!=null){
								String[] splited = sr.getPayloadAsString().split("\n",100);
								BillID = splited[0];
								tableNote = splited[1];
								for(int i=2;i<splited.length;i++){
									String[] itemRaw = splited[i].split("\t",100);
									// Lines with fewer than five fields are skipped. Example:
									// "7\t5.5\t2\t\t1\t3\t9" gives id 7, price 5.5, quantity 2.0,
									// remark "", status 1 and additions [3, 9].
									if(itemRaw.length>4){
										List<Long> listOfAdditions = new ArrayList<Long>();
										// Fills strMaterialName, strMaterialLatinName and
										// strMaterialImageName for this id. It parses the whole
										// materials file once per item line.
										getMaterialName(itemRaw[0]);
										if(itemRaw.length>5){
											for(int j=5;j < itemRaw.length;j++)
												listOfAdditions.add(Long.parseLong(itemRaw[j]));
										}
										Log.i("strMaterialLatinName[6]", "strMaterialLatinName"+strMaterialLatinName);
										// Field 4 fills both integer arguments, and true marks the
										// item as already sent.
										old_order_items.add(new OrderItem(
												Long.parseLong(itemRaw[0]),
												strMaterialName,
												strMaterialLatinName,
												lang,
												strMaterialImageName,
												Double.parseDouble(itemRaw[1]),
												Double.parseDouble(itemRaw[2]),
												itemRaw[3],
												Integer.parseInt(itemRaw[4]),
												Integer.parseInt(itemRaw[4]),
												true,
												listOfAdditions,
												null));
									}
								}
							}

							orderActivity.AddList(old_order_items,tableNote);
							// BillID is set after AddList, inside the same UI runnable.
							orderActivity.BillID = BillID;
							Log.d("BillID", BillID);
							Log.d("orderActivity.BillID", orderActivity.BillID);
						}
					});
				}
				if (sr.getResponseString().compareToIgnoreCase(strERRORConst) == 0) {

				}
				hideProgress();
			}

			protected void hideProgress() {
				orderActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.hide();
					}
				});
			}
		};

		if (!hasCommander(orderActivity) || !commander.startCommand(cc, ch)) {
			sendErrorLogMsg(orderActivity, "GETORDER " + orderActivity.getResources().getString(R.string.net_start_error));
			pd.hide();
		}
	}


	/**
	 * Asks the server to print an order. There is no demo branch here, so it always talks to the
	 * server. hallid and id go out as decimal text, for example 2 and 15 become "2\t15".
	 */
	public void sendPrintOrderToServer(String Userid, String ID,int hallid,int id  ,final OrderActivity orderActivity) {

		String strRequest = Userid + "\t";
		strRequest += ID + "\t";
		strRequest += String.valueOf(hallid) + "\t";
		strRequest += String.valueOf(id);
		strRequest += "\r";
		byte[] bdata = Text.str2byte(strRequest);


		ClientCommand cc = new ClientCommand("PRINT_ORDERNOT1", bdata, true);

		final ProgressDialog pd = new ProgressDialog(orderActivity);
		pd.setTitle(orderActivity.getResources().getString(R.string.sending));
		pd.setMessage(orderActivity.getResources().getString(R.string.wait_send));
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();

		// The dialog is already showing, so a failed connection must hide it. The only message the
		// user sees is the commander_faild toast from initCommander.
		if (commander == null) {
			initCommander(orderActivity);
			if (commander == null) {
				pd.hide();
				return;
			}
		}


		CommandEventHandler ch = new CommandEventHandler() {
			@Override
			public void ExceptionOccured(Exception e) {
				sendErrorLogMsg(orderActivity, "SENDORDER " + orderActivity.getResources().getString(R.string.net_error) + e.toString());
				orderActivity.closeOrderActivity();
				hideProgress();
			}

			@Override
			public void CommandComplete(final ServerResponse sr) {


				// Any completed reply closes the order screen, OK or not. ERR also shows
				// send_error.
				orderActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						orderActivity.closeOrderActivity();
					}
				});

				if (sr.getResponseString().compareToIgnoreCase(strERRORConst) == 0) {
					sendErrorLogMsg(orderActivity, orderActivity.getResources().getString(R.string.send_error));
				}
				hideProgress();
			}

			protected void hideProgress() {
				orderActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.hide();
					}
				});
			}
		};

		// commander is non-null here because of the check above. A failed start also closes the
		// order screen.
		if (!commander.startCommand(cc, ch)) {
			sendErrorLogMsg(orderActivity, "SENDORDER " + orderActivity.getResources().getString(R.string.net_start_error));
			orderActivity.closeOrderActivity();
			pd.hide();
		}
	}



	/**
	 * Fetches a connection file from the server and stores its settings in the default
	 * SharedPreferences. In demo mode it only shows a success toast.
	 */
	public void getConnfile(final Activity activity) {

		boolean gDemo = ((MainApplication) activity.getApplicationContext()).gDemo;

		if (gDemo) {
			Toast.makeText(activity, "Get Data successfully ", Toast.LENGTH_LONG).show();
			return;
		}

		// Fixed request body "ID|aa" plus the carriage return. No device or user id is sent.
		String strRequest = "" + "ID";
		strRequest += "|aa";
		strRequest += "\r";
		byte[] bdata = Text.str2byte(strRequest);

		ClientCommand cc = new ClientCommand("CFILE_789012345", bdata, true);

		final ProgressDialog pd = new ProgressDialog(activity);
		pd.setTitle(activity.getResources().getString(R.string.receiving));
		pd.setMessage(activity.getResources().getString(R.string.wait_file));
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();

		CommandEventHandler ch = new CommandEventHandler() {
			@Override
			public void ExceptionOccured(Exception e) {
				sendErrorLogMsg(activity, "Get File " + activity.getResources().getString(R.string.net_error) + e.toString());
				hideProgress();
			}

			@Override
			public void CommandComplete(final ServerResponse sr) {
				if (sr.getResponseString().compareToIgnoreCase(strOKConst) == 0) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The editor is committed with apply on every path through this
							// runnable, even when nothing was put.
							SharedPreferences.Editor mEditor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
							DocumentBuilderFactory dbf;
							try {
								// Overwrites sql.xml in PasswordActivity.directoryPath with the
								// raw payload, on the UI thread. A write or reopen failure shows
								// the error in red and stores nothing.
								FileOutputStream d = new FileOutputStream(new File(PasswordActivity.directoryPath + File.separator + "sql.xml"), false);
								d.write(sr.payload);
								d.flush();
								d.close();

								// fails when the written file cannot be opened
								new BufferedReader(new FileReader(new File(PasswordActivity.directoryPath + File.separator + "sql.xml"))).close();
								dbf = DocumentBuilderFactory.newInstance();
							}catch (Exception e){
								e.printStackTrace();
								redToast.show(activity, "sql.xml " + e.toString());
								mEditor.apply();
								return;
							}
							try {
								// parse the file with the parser
								File file = new File(PasswordActivity.directoryPath, "sql.xml");
								DocumentBuilder builder = dbf.newDocumentBuilder();
								Document doc = builder.parse(file);

								// Reads the first SQLSET element and scans the fields of each
								// child. Where ip, db or date appears more than once, the last one
								// wins. A missing SQLSET throws, which the catch below reports.
								Node connfile = doc.getElementsByTagName("SQLSET").item(0);
								NodeList nlConnection = connfile.getChildNodes();

								String ip = "";
								String db = "";
								String date = "";
								for (int i = 0; i < nlConnection.getLength(); i++) {
									Node node = nlConnection.item(i);
									NodeList fields = node.getChildNodes();
									for (int j = 0; j < fields.getLength(); j++) {
										Node field = fields.item(j);
										if (field.getNodeName().equals("ip")) {
											ip = field.getTextContent();
										} else if (field.getNodeName().equals("db")) {
											db = field.getTextContent();
										} else if (field.getNodeName().equals("user")) {
											field.getTextContent();
										} else if (field.getNodeName().equals("pass")) {
											field.getTextContent();
										} else if (field.getNodeName().equals("date")) {
											date = field.getTextContent();
										}
									}
								}

								// These keys are written only when the whole parse succeeds; a
								// parse error stores none of them.
								mEditor.putString("ipstr", ip);
								mEditor.putString("sqldbname",db);
								mEditor.putString("date", date);

							} catch (Exception e2) {
								redToast.show(activity, "sql.xml " + e2.toString());
							}
							mEditor.apply();
						}
					});

				}
				if (sr.getResponseString().compareToIgnoreCase(strERRORConst) == 0) {
					sendErrorLogMsg(activity, "Error");
				}
				hideProgress();
			}

			protected void hideProgress() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.hide();
					}
				});
			}
		};

		if (!hasCommander(activity) || !commander.startCommand(cc, ch)) {
			sendErrorLogMsg(activity, "Get File " + activity.getResources().getString(R.string.net_start_error));
			pd.hide();
		}
	}

	/**
	 * Downloads a file by name and writes it to folderPath + filename. The two are joined with no
	 * separator, so folderPath must end with one. In demo mode it returns with no message.
	 */
	public void getFile(final String deviceID, final String folderPath, final String filename, final Activity activity) {

		boolean gDemo = ((MainApplication)activity.getApplicationContext()).gDemo;

		if(gDemo) {
			return;
		}

		final ProgressDialog pd = new ProgressDialog(activity);
		pd.setTitle(activity.getResources().getString(R.string.receiving));
		pd.setMessage(activity.getResources().getString(R.string.wait_file));
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();

		// The dialog is shown before this check, so a failed connection hides it here.
		if (commander == null) {
			initCommander(activity);
			if (commander == null) {
				pd.hide();
				return;
			}
		}

		String strRequest = deviceID + "\t" + filename;
		strRequest += "\r";
		byte[] bdata = Text.str2byte(strRequest);

		ClientCommand cc = new ClientCommand(strGetFileConst, bdata, true);

		CommandEventHandler ch = new CommandEventHandler() {
			@Override
			public void ExceptionOccured(Exception e) {
				sendErrorLogMsg(activity, "GETFILE " + activity.getResources().getString(R.string.net_error) + e.toString());
				hideProgress();
			}

			@Override
			public void CommandComplete(final ServerResponse sr) {
				if (sr.getResponseString().compareToIgnoreCase(strOKConst) == 0) {
					// Writes on the callback's thread, not through runOnUiThread. A write error is
					// shown as a red toast and the dialog still hides below.
					try (FileOutputStream d = new FileOutputStream(new File(folderPath + filename), false)) {
						d.write(sr.payload);
						d.flush();
					} catch (IOException e1) {
						e1.printStackTrace();
						sendErrorLogMsg(activity, "GETFILE " + e1.toString());
					}
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});
				}
				if (sr.getResponseString().compareToIgnoreCase(strERRORConst) == 0) {
					sendErrorLogMsg(activity, "Error");
				}
				hideProgress();
			}

			protected void hideProgress() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.hide();
					}
				});
			}
		};

		if (!commander.startCommand(cc, ch)) {
			sendErrorLogMsg(activity, "GETFILE " + activity.getResources().getString(R.string.net_start_error));
			pd.hide();
		}
	}

	/**
	 * Looks up a material by ID in the file at PasswordActivity.materialPath. It reparses the file
	 * on each call and does not stop at a match, so if IDs repeat, the last matching Material
	 * wins. A missing file or a parse error is swallowed and leaves the three strings empty.
	 */
	private void getMaterialName(String code){

		// A code that is not in the file leaves no earlier line's name, latin name or image.
		strMaterialName = "";
		strMaterialLatinName = "";
		strMaterialImageName = "";
		try (FileReader reader = new FileReader(PasswordActivity.materialPath)) {

			// Read XMl by DocumentBuilderFactory and DocumentBuilder
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(new InputSource(reader));

			doc.getDocumentElement().normalize();
			NodeList nList = doc.getElementsByTagName("Material");
			for (int i = 0; i < nList.getLength(); i++) {
				Node nNode = nList.item(i);

				if (nNode.getNodeType() == Node.ELEMENT_NODE) {

					Element eElement = (Element) nNode;
					// A Material with no ID or an empty ID throws here, and the catch ends the
					// whole scan.
					String id = eElement.getElementsByTagName("ID").item(0).getChildNodes().item(0).getNodeValue();
					if(code.equalsIgnoreCase(id)){
						// NAME is required. If it is missing, the exception ends the scan with the
						// name still "".
						strMaterialName = eElement.getElementsByTagName("NAME").item(0).getChildNodes().item(0).getNodeValue();
						NodeList latinNames = eElement.getElementsByTagName("LatinNAME");
						if(latinNames.getLength()>0){
							NodeList child = latinNames.item(0).getChildNodes();
							if(child.getLength()>0){
								strMaterialLatinName = child.item(0).getNodeValue();
							}
						}
						Log.i("strMaterialLatinName[7]", "strMaterialLatinName"+strMaterialLatinName);
						NodeList imageNames = eElement.getElementsByTagName("INAME");
						if(imageNames.getLength()>0){
							NodeList child = imageNames.item(0).getChildNodes();
							if(child.getLength()>0){
								strMaterialImageName = child.item(0).getNodeValue();
							}
						}
					}

				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Finds the first Material whose CODE or BARCODE equals code, ignoring case, and fills all
	 * five public fields from it. Returns true only on a match. Fields are not cleared first, so
	 * after false they keep the values of the last successful lookup.
	 */
	public boolean getMaterialInfoFromCode(String code){
		boolean result = false;
		String item_code = "";
		String bar_code = "";
		try (FileReader reader = new FileReader(PasswordActivity.materialPath)) {

			// Read XMl by DocumentBuilderFactory and DocumentBuilder
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(new InputSource(reader));

			doc.getDocumentElement().normalize();
			NodeList nList = doc.getElementsByTagName("Material");
			for (int i = 0; i < nList.getLength(); i++) {
				Node nNode = nList.item(i);

				if (nNode.getNodeType() == Node.ELEMENT_NODE) {

					Element eElement = (Element) nNode;
					NodeList codes = eElement.getElementsByTagName("CODE");
					if(codes.getLength()>0){
						NodeList child = codes.item(0).getChildNodes();
						if(child.getLength()>0){
							item_code = child.item(0).getNodeValue();
						}
					}
					NodeList barCodes = eElement.getElementsByTagName("BARCODE");
					if(barCodes.getLength()>0){
						NodeList child = barCodes.item(0).getChildNodes();
						if(child.getLength()>0){
							bar_code = child.item(0).getNodeValue();
						}
					}
					// Example: "4006381333931" matches a Material whose BARCODE holds that text,
					// even if its CODE differs.
					if(code.equalsIgnoreCase(item_code) || code.equalsIgnoreCase(bar_code)){
						strMaterialName = eElement.getElementsByTagName("NAME").item(0).getChildNodes().item(0).getNodeValue();
						NodeList latinNames = eElement.getElementsByTagName("LatinNAME");
						if(latinNames.getLength()>0){
							NodeList child = latinNames.item(0).getChildNodes();
							if(child.getLength()>0){
								strMaterialLatinName = child.item(0).getNodeValue();
							}
						}
						Log.i("strMaterialLatinName[8]", "strMaterialLatinName"+strMaterialLatinName);
						NodeList imageNames = eElement.getElementsByTagName("INAME");
						if(imageNames.getLength()>0){
							NodeList child = imageNames.item(0).getChildNodes();
							if(child.getLength()>0){
								strMaterialImageName = child.item(0).getNodeValue();
							}
						}
						// An ID that is not a number gives nMaterialID 0; a PRICE whose text is
						// not a number gives dMaterialPrice 0.
						String mid = eElement.getElementsByTagName("ID").item(0).getChildNodes().item(0).getNodeValue();
						try {
							nMaterialID = Long.parseLong(mid);
						} catch (Exception e) {
							nMaterialID = 0;
						}
						NodeList child = eElement.getElementsByTagName("PRICE").item(0).getChildNodes();
						try {
							dMaterialPrice = Double.parseDouble(child.item(0).getNodeValue());
						} catch (Exception e) {
							dMaterialPrice = 0;
						}
						result = true;
						break;
					}

				}
			}
		} catch (Exception e) {
			// Fields set before the exception keep their new values even though the result is
			// false.
			result = false;
		}

		return result;
	}

	/**
	 * Finds the first Material whose ID text equals code, ignoring case, and fills the five public
	 * fields. Example: code "42" against an ID of 42 sets nMaterialID to 42 and returns true.
	 */
	public boolean getMaterialInfoFromID(String code){

		boolean result = false;

		try (FileReader reader = new FileReader(PasswordActivity.materialPath)) {

			// Read XMl by DocumentBuilderFactory and DocumentBuilder
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

			Document doc = dBuilder.parse(new InputSource(reader));
			doc.getDocumentElement().normalize();
			NodeList nList = doc.getElementsByTagName("Material");
			String value = "";
			for (int i = 0; i < nList.getLength(); i++) {
				Node nNode = nList.item(i);

				if (nNode.getNodeType() == Node.ELEMENT_NODE) {

					Element eElement = (Element) nNode;
					NodeList ids = eElement.getElementsByTagName("ID");
					if(ids.getLength()>0){
						NodeList child = ids.item(0).getChildNodes();
						if(child.getLength()>0){
							value = child.item(0).getNodeValue();
						}
					}
					if(code.equalsIgnoreCase(value)){
						try {
							nMaterialID = Long.parseLong(value);
						} catch (Exception e) {
							nMaterialID = 0;
						}
						strMaterialName = eElement.getElementsByTagName("NAME").item(0).getChildNodes().item(0).getNodeValue();
						NodeList latinNames = eElement.getElementsByTagName("LatinNAME");
						if(latinNames.getLength()>0){
							NodeList child = latinNames.item(0).getChildNodes();
							if(child.getLength()>0){
								strMaterialLatinName = child.item(0).getNodeValue();
							}
						}
						Log.i("strMaterialLatinName[9]", "strMaterialLatinName"+strMaterialLatinName);
						NodeList imageNames = eElement.getElementsByTagName("INAME");
						if(imageNames.getLength()>0){
							NodeList child = imageNames.item(0).getChildNodes();
							if(child.getLength()>0){
								strMaterialImageName = child.item(0).getNodeValue();
							}
						}
						// A Material without PRICE throws outside the inner try, so the lookup
						// returns false with the other fields already set.
						NodeList child = eElement.getElementsByTagName("PRICE").item(0).getChildNodes();
						try {
							dMaterialPrice = Double.parseDouble(child.item(0).getNodeValue());
						} catch (Exception e) {
							dMaterialPrice = 0;
						}
						result = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			result = false;
		}

		return result;
	}


}
