/*
 * Runs the login screen of a restaurant ordering app. On start it applies the interface language,
 * creates a data folder on external storage, and writes default XML files for halls, categories,
 * materials, remarks, states, users, settings and image names wherever they are missing; it then
 * fills a user spinner from the users file. A numeric keypad builds a PIN; OK either enters demo
 * mode or, after a license check, starts a background task that queries a SQL Server database
 * through jTDS. The task reports back through handler messages whose arg1 sign chooses between
 * opening TableActivity and showing an error toast.
 */
package com.bravitra.restaurant;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PasswordActivity extends Activity implements View.OnClickListener {

	/**
	 * All paths hang off one folder under the external storage root, resolved once at class
	 * initialisation; e.g. imagesPath is <storage>/restaurant/images and userPath is
	 * <storage>/restaurant/user.xml. They are public static, so onCreate seeds the very files that
	 * FillUserList and getUserSettings later read.
	 */
	public static final String directoryPath = Environment
			.getExternalStorageDirectory() + File.separator + "restaurant";
	public static final String imagesPath = directoryPath + File.separator
			+ "images";
	public static final String invoicesPath = directoryPath + File.separator
			+ "invoices";
	public static final String hallPath = directoryPath + File.separator
			+ "hall.xml";
	public static final String categoryPath = directoryPath + File.separator
			+ "category.xml";
	public static final String category2Path = directoryPath + File.separator
			+ "category2.xml";

	public static final String materialPath = directoryPath + File.separator
			+ "material.xml";
	public static final String remarkPath = directoryPath + File.separator
			+ "remark.xml";
	public static final String statePath = directoryPath + File.separator
			+ "state.xml";
	public static final String userPath = directoryPath + File.separator
			+ "user.xml";
	public static final String settingPath = directoryPath + File.separator
			+ "setting.xml";
	public static final String imageNamePath = directoryPath + File.separator
			+ "imageName.xml";
	
	/**
	 * Keypad buttons. onCreate tints each one and registers this activity as its click listener;
	 * onClick then tells them apart by view id rather than by these fields.
	 */
	Button button1;
	Button button0;
	Button clearButton;
	Button okButton;
	Button settingButton;
	Button button2;
	Button button3;
	Button button4;
	Button button5;
	Button button6;
	Button button7;
	Button button8;
	Button button9;

	/**
	 * Created anew by Progresshandler for every login and dismissed by handler; handler relies on
	 * the creation message having been processed first.
	 */
	public ProgressDialog pDialog;
	/**
	 * Set from the spinner only when user-name login is enabled; otherwise it stays null, which
	 * makes getUserSettings return at once.
	 */
	String strUserName;
	Spinner userSpinner;
	

	/**
	 * Built during construction on the main thread, so it is bound to the main looper and runs on
	 * the UI thread even though Task posts from a worker thread. arg1 > 0 means success, and obj
	 * then holds "userNumber|sector|sector"; any other value shows the invalid-user toast and
	 * discards obj.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.arg1 > 0) {

				// Records the logged-in name before startTableActivity, which finishes this
				// activity.
				Settings.strManaraUser = strUserName;
				startTableActivity((String) msg.obj);
				pDialog.dismiss();
			} else {
				Toast.makeText(PasswordActivity.this,
						getResources().getString(R.string.invalid_user),
						Toast.LENGTH_LONG).show();
				pDialog.dismiss();
			}

			// Returning false lets Handler's own handleMessage run as well, and that does nothing
			// here.
			return false;
		}
	});

	// shows the login progress dialog
	Handler Progresshandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			
			// The dialog can be dismissed neither by touch nor by back, so the keypad stays
			// blocked until handler receives the login result.
			pDialog = new ProgressDialog(PasswordActivity.this);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.setCancelable(false);
			pDialog.setMessage(getResources().getText(R.string.wait_login));
			pDialog.show();
			return false;
		}
	});

	EditText password_edit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The application context goes into Settings before the first loadSettings call, and the
		// language choice below depends on bArabicInterface from those loaded settings.
		super.onCreate(savedInstanceState);

		Settings.c = getApplicationContext();
		Settings.loadSettings();

		// Arabic forces the "ar" locale; the else branch re-applies the locale already in the
		// configuration, so the default Locale follows the device again.
		if (Settings.bArabicInterface) {
			Locale locale = new Locale("ar");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(
					config,
					getBaseContext().getResources().getDisplayMetrics());
		} else {
			Locale locale = getResources().getConfiguration().locale;
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(
					config,
					getBaseContext().getResources().getDisplayMetrics());
		}
		// store the current language for later use
		Locale appLoc=getResources().getConfiguration().locale;
		// Logs the language code that was stored.
		Log.i("appLoc.getLanguage()","appLoc.getLanguage()"+appLoc.getLanguage());
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext());
		SharedPreferences.Editor edit=preferences.edit();
		// Stores the two-letter language code under "lang" in the default shared preferences;
		// apply() writes in the background.
		edit.putString("lang", appLoc.getLanguage());
		edit.apply();
		// Both branches inflate the same layout and differ only in the background drawable, which
		// is chosen for Turkish.
		if(appLoc.getLanguage().equals("tr")||appLoc.getLanguage().equals("TR")){
			setContentView(R.layout.activity_password);
			LinearLayout mainLayout = (LinearLayout) findViewById(R.id.password_layout);
			mainLayout.setBackgroundResource(R.drawable.backgnd_tr);
			
		}else{
			
			
			setContentView(R.layout.activity_password);
			LinearLayout mainLayout = (LinearLayout) findViewById(R.id.password_layout);
			mainLayout.setBackgroundResource(R.drawable.backgnd);
		}
		
		
		// Each directory and file is created only when missing, so files the user has already
		// edited are never overwritten. A single try covers every step, so one IOException skips
		// all the files after it.
		try {

			File file = new File(directoryPath);
			file.mkdirs();
			file = new File(invoicesPath);
			file.mkdirs();
			file = new File(imagesPath);
			file.mkdirs();
			file = new File(hallPath);
			if (!file.exists()) {

				FileWriter fw = new FileWriter(hallPath);
				// Default hall data: hall 1 with eight tables and hall 2 with one, each table
				// giving position X/Y, size W/H, chair count and TABLETYPE. Halls 3 to 5 have no
				// tables.
				fw.write("<XML><Hall><ID>1</ID><NAME>Hall 1 inside</NAME><TABLE><ID>1</ID><NAME>T1</NAME><X>2</X><Y>2</Y><W>20</W><H>20</H><CHAIR>3</CHAIR><TABLETYPE>0</TABLETYPE></TABLE><TABLE><ID>2</ID><NAME>T2</NAME><X>2</X><Y>25</Y><W>20</W><H>20</H><CHAIR>6</CHAIR><TABLETYPE>0</TABLETYPE></TABLE><TABLE><ID>3</ID><NAME>T3</NAME><X>2</X><Y>47</Y><W>20</W><H>20</H><CHAIR>4</CHAIR><TABLETYPE>0</TABLETYPE></TABLE><TABLE><ID>6</ID><NAME>T6</NAME><X>2</X><Y>69</Y><W>20</W><H>31</H><CHAIR>4</CHAIR><TABLETYPE>1</TABLETYPE></TABLE><TABLE><ID>66</ID><NAME>T66</NAME><X>2</X><Y>110</Y><W>20</W><H>31</H><CHAIR>4</CHAIR><TABLETYPE>1</TABLETYPE></TABLE><TABLE><ID>7</ID><NAME>T7</NAME><X>24</X><Y>2</Y><W>20</W><H>15</H><CHAIR>4</CHAIR><TABLETYPE>0</TABLETYPE></TABLE><TABLE><ID>8</ID><NAME>T8</NAME><X>46</X><Y>2</Y><W>20</W><H>15</H><CHAIR>4</CHAIR><TABLETYPE>0</TABLETYPE></TABLE><TABLE><ID>9</ID><NAME>T9</NAME><X>68</X><Y>2</Y><W>32</W><H>15</H><CHAIR>4</CHAIR><TABLETYPE>0</TABLETYPE></TABLE></Hall><Hall><ID>2</ID><NAME>Hall 2 outside!</NAME><TABLE><ID>1</ID><NAME>T1</NAME><X>10</X><Y>10</Y><W>20</W><H>20</H><CHAIR>4</CHAIR><TABLETYPE>0</TABLETYPE></TABLE></Hall><Hall><ID>3</ID><NAME>\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd</NAME></Hall><Hall><ID>4</ID><NAME>\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd</NAME></Hall><Hall><ID>5</ID><NAME>\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd 5 </NAME></Hall></XML>");
				fw.close();

			}

			file = new File(categoryPath);
			if (!file.exists()) {

				FileWriter fw = new FileWriter(categoryPath);
				// Default categories; each one links to a Category2 entry through Category2ID and
				// names an image file.
				fw.write("<XML><Category><ID>1</ID><Category2ID>1</Category2ID><NAME>hot drink</NAME><INAME>hd.jpg</INAME></Category><Category><ID>2</ID><Category2ID>1</Category2ID><NAME>cold drink</NAME><INAME>cd.jpg</INAME></Category><Category><ID>3</ID><Category2ID>1</Category2ID><NAME>appatizer</NAME><INAME>a.jpg</INAME></Category><Category><ID>4</ID><Category2ID>1</Category2ID><NAME>\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd</NAME><INAME>m.jpg</INAME></Category><Category><ID>5</ID><Category2ID>2</Category2ID><NAME>\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd</NAME><INAME>m.jpg</INAME></Category><Category><ID>6</ID><Category2ID>2</Category2ID><NAME>\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd</NAME><INAME>m.jpg</INAME></Category><Category><ID>7</ID><Category2ID>1</Category2ID><NAME>\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd</NAME><INAME>m.jpg</INAME></Category><Category><ID>8</ID><Category2ID>1</Category2ID><NAME>\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd 8</NAME><INAME>m.jpg</INAME></Category><Category><ID>9</ID><Category2ID>1</Category2ID><NAME>\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd 9</NAME><INAME>m.jpg</INAME></Category><Category><ID>10</ID><Category2ID>1</Category2ID><NAME>\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd 10</NAME><INAME>m.jpg</INAME></Category><Category><ID>11</ID><Category2ID>1</Category2ID><NAME>\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd 11</NAME><INAME>m.jpg</INAME></Category><Category><ID>12</ID><Category2ID>1</Category2ID><NAME>\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd 12</NAME><INAME>m.jpg</INAME></Category></XML>");
				fw.close();

			}
			file = new File(category2Path);
			if (!file.exists()) {

				FileWriter fw = new FileWriter(category2Path);
				fw.write("<XML><Category2><ID>1</ID><NAME>Arabic Food</NAME></Category2><Category2><ID>2</ID><NAME>English Food</NAME></Category2><Category2><ID>3</ID><NAME>Chinease Food</NAME></Category2><Category2><ID>4</ID><NAME>\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd</NAME></Category2><Category2><ID>5</ID><NAME>\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd</NAME></Category2><Category2><ID>6</ID><NAME>\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd</NAME></Category2><Category2><ID>7</ID><NAME>\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd</NAME></Category2><Category2><ID>8</ID><NAME>\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd 8</NAME></Category2><Category2><ID>9</ID><NAME>\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd 9</NAME></Category2><Category2><ID>10</ID><NAME>\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd 10</NAME></Category2><Category2><ID>11</ID><NAME>\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd 11</NAME></Category2><Category2><ID>12</ID><NAME>\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd 12</NAME></Category2></XML>");
				fw.close();

			}
			file = new File(materialPath);
			if (!file.exists()) {

				FileWriter fw = new FileWriter(materialPath);
				// Default materials link to categories through CategoryID. Some entries leave out
				// CODE, BARCODE or PRICE2, so readers of this file must allow for missing
				// elements.
				fw.write("<XML><Material><CategoryID>1</CategoryID><ID>1</ID><CODE>1</CODE><BARCODE>111</BARCODE><NAME>dish 1</NAME><PRICE>2.5</PRICE><PRICE2>2.5</PRICE2><INAME>1.jpg</INAME><BINAME>b1.jpg</BINAME></Material><Material><CategoryID>1</CategoryID><ID>2</ID><CODE>2</CODE><BARCODE>222</BARCODE><NAME>dish 2</NAME><PRICE>2.5</PRICE><INAME>2.jpg</INAME><BINAME>b2.jpg</BINAME></Material><Material><CategoryID>1</CategoryID><ID>3</ID><CODE>3</CODE><NAME>dish 3 with rice and souce and extra shees</NAME><PRICE>2.5</PRICE><INAME>3.jpg</INAME><BINAME>b2.jpg</BINAME></Material><Material><CategoryID>1</CategoryID><ID>4</ID><CODE>4</CODE><NAME>dish 4</NAME><PRICE>2.5</PRICE><INAME>4.jpg</INAME><BINAME>b2.jpg</BINAME></Material><Material><CategoryID>1</CategoryID><ID>5</ID><CODE>5</CODE><NAME>dish 5</NAME><PRICE>2.5</PRICE><INAME>5.jpg</INAME><BINAME>b2.jpg</BINAME></Material><Material><CategoryID>1</CategoryID><ID>6</ID><NAME>dish 6</NAME><PRICE>2.5</PRICE><INAME>6.jpg</INAME><BINAME>b2.jpg</BINAME></Material><Material><CategoryID>1</CategoryID><ID>7</ID><NAME>dish 7</NAME><PRICE>2.5</PRICE><INAME>7.jpg</INAME><BINAME>b2.jpg</BINAME></Material><Material><CategoryID>1</CategoryID><ID>8</ID><NAME>dish 8</NAME><PRICE>2.5</PRICE><INAME>8.jpg</INAME><BINAME>b2.jpg</BINAME></Material><Material><CategoryID>1</CategoryID><ID>9</ID><NAME>dish 9</NAME><PRICE>2.5</PRICE><INAME>9.jpg</INAME><BINAME>b2.jpg</BINAME></Material><Material><CategoryID>1</CategoryID><ID>10</ID><NAME>dish 10</NAME><PRICE>2.5</PRICE><INAME>10.jpg</INAME><BINAME>b2.jpg</BINAME></Material><Material><CategoryID>1</CategoryID><ID>11</ID><NAME>dish 11</NAME><PRICE>2.5</PRICE><INAME>11.jpg</INAME><BINAME>b2.jpg</BINAME></Material><Material><CategoryID>5</CategoryID><ID>12</ID><NAME>dish 12</NAME><PRICE>2.5</PRICE><INAME>12.jpg</INAME><BINAME>b2.jpg</BINAME></Material><Material><CategoryID>5</CategoryID><ID>13</ID><NAME>dish 13</NAME><PRICE>2.5</PRICE><INAME>13.jpg</INAME><BINAME>b2.jpg</BINAME></Material><Material><CategoryID>1</CategoryID><ID>14</ID><NAME>dish 14</NAME><PRICE>2.5</PRICE><INAME>14.jpg</INAME><BINAME>b2.jpg</BINAME></Material><Material><CategoryID>1</CategoryID><ID>15</ID><NAME>dish 15</NAME><PRICE>2.5</PRICE><INAME>15.jpg</INAME><BINAME>b2.jpg</BINAME></Material><Material><CategoryID>1</CategoryID><ID>16</ID><NAME>dish 16</NAME><PRICE>2.5</PRICE><INAME>16.jpg</INAME><BINAME>b2.jpg</BINAME></Material><Material><CategoryID>1</CategoryID><ID>17</ID><NAME>dish 17</NAME><PRICE>2.5</PRICE><INAME>17.jpg</INAME><BINAME>b2.jpg</BINAME></Material><Material><CategoryID>1</CategoryID><ID>18</ID><NAME>dish 18</NAME><PRICE>2.5</PRICE><INAME>18.jpg</INAME><BINAME>b2.jpg</BINAME></Material><Material><CategoryID>1</CategoryID><ID>19</ID><NAME>dish 19</NAME><PRICE>2.5</PRICE><INAME>2.jpg</INAME><BINAME>b2.jpg</BINAME></Material><Material><CategoryID>2</CategoryID><ID>20</ID><NAME>dish 20</NAME><PRICE>2.5</PRICE><INAME>3.jpg</INAME><BINAME>b3.jpg</BINAME></Material><Material><CategoryID>2</CategoryID><ID>21</ID><NAME>dish 21</NAME><PRICE>2.5</PRICE><INAME>4.jpg</INAME><BINAME>b3.jpg</BINAME></Material><Material><CategoryID>2</CategoryID><ID>22</ID><NAME>dish 22</NAME><PRICE>2.5</PRICE><INAME>8.jpg</INAME><BINAME>b3.jpg</BINAME></Material><Material><CategoryID>2</CategoryID><ID>23</ID><NAME>dish 23</NAME><PRICE>2.5</PRICE><INAME>9.jpg</INAME><BINAME>b3.jpg</BINAME></Material><Material><CategoryID>2</CategoryID><ID>24</ID><NAME>dish 24</NAME><PRICE>2.5</PRICE><INAME>5.jpg</INAME><BINAME>b3.jpg</BINAME></Material><Material><CategoryID>2</CategoryID><ID>25</ID><CODE>22</CODE><NAME>dish 25</NAME><PRICE>2.5</PRICE><INAME>6.jpg</INAME><BINAME>b3.jpg</BINAME></Material></XML>");
				fw.close();

			}
			file = new File(remarkPath);
			if (!file.exists()) {

				FileWriter fw = new FileWriter(remarkPath);
				// Default remarks; a MaterialID links a remark to a material, and the first remark
				// has none.
				fw.write("<XML><Remark><ID>1</ID><NAME>remark</NAME><PRICE>0</PRICE><INAME>r1.jpg</INAME></Remark><Remark><MaterialID>1</MaterialID><ID>2</ID><NAME>well done</NAME><PRICE>0</PRICE><INAME>r1.jpg</INAME></Remark><Remark><MaterialID>0</MaterialID><ID>3</ID><NAME>Spicy</NAME><PRICE>0</PRICE><INAME>r2.jpg</INAME></Remark><Remark><MaterialID>1</MaterialID><ID>4</ID><NAME>HOT </NAME><PRICE>0</PRICE><INAME>r3.jpg</INAME></Remark><Remark><MaterialID>1</MaterialID><ID>5</ID><NAME>Cold</NAME><PRICE>0</PRICE><INAME>r4.jpg</INAME></Remark><Remark><MaterialID>1</MaterialID><ID>6</ID><NAME>with sheese</NAME><PRICE>5</PRICE><INAME>r5.jpg</INAME></Remark><Remark><MaterialID>1</MaterialID><ID>7</ID><NAME>with sheese</NAME><PRICE>5</PRICE><INAME>r5.jpg</INAME></Remark><Remark><MaterialID>1</MaterialID><ID>8</ID><NAME>with sheese</NAME><PRICE>5</PRICE><INAME>r5.jpg</INAME></Remark><Remark><MaterialID>1</MaterialID><ID>9</ID><NAME>with sheese</NAME><PRICE>5</PRICE><INAME>r5.jpg</INAME></Remark><Remark><MaterialID>1</MaterialID><ID>9</ID><NAME>with sheese</NAME><PRICE>5</PRICE><INAME>r5.jpg</INAME></Remark><Remark><MaterialID>2</MaterialID><ID>10</ID><NAME>with sheese</NAME><PRICE>5</PRICE><INAME>r5.jpg</INAME></Remark><Remark><MaterialID>2</MaterialID><ID>11</ID><NAME>with sheese</NAME><PRICE>5</PRICE><INAME>r5.jpg</INAME></Remark></XML>");
				fw.close();

			}
			file = new File(statePath);
			if (!file.exists()) {

				FileWriter fw = new FileWriter(statePath);
				// State colors are stored as decimal integers: 255 is 0x0000FF, 32768 is 0x008000
				// and 16711680 is 0xFF0000.
				fw.write("<XML><State><ID>1</ID><COLOR>255</COLOR></State><State><ID>2</ID><COLOR>32768</COLOR></State><State><ID>3</ID><COLOR>16711680</COLOR></State></XML>");
				fw.close();

			}
			file = new File(userPath);
			if (!file.exists()) {

				FileWriter fw = new FileWriter(userPath);
				// Default users. "Test 2" has no permission elements, so getUserSettings leaves
				// both permission flags at their previous values for that user.
				fw.write("<XML><USER><NAME>Admin</NAME><AllowPriceChange>0</AllowPriceChange><AllowCloseOrder>0</AllowCloseOrder></USER><USER><NAME>Power User</NAME><AllowPriceChange>1</AllowPriceChange><AllowCloseOrder>1</AllowCloseOrder></USER><USER><NAME>Test 2</NAME></USER></XML>");
				fw.close();

			}
			file = new File(settingPath);
			if (!file.exists()) {

				FileWriter fw = new FileWriter(settingPath);
				// Default settings. LoginWithUserName 1 makes the user spinner visible on the
				// first start.
				fw.write("<XML><Tax>0</Tax><AllowPriceChange>1</AllowPriceChange><With2Category>1</With2Category><WithRemark>1</WithRemark><LoginWithUserName>1</LoginWithUserName><RemarkAsString>1</RemarkAsString>" +
						"<AddSearchMaterial>1</AddSearchMaterial><WithTable>1</WithTable><RemarkWithPrice>0</RemarkWithPrice><CollectMaterial>0</CollectMaterial>" +
						"<IP>10.10.10.1</IP><PORT>12666</PORT><UserName></UserName><DeviceID>1</DeviceID><ChangePrice>0</ChangePrice></XML>");
				fw.close();

			}
			file = new File(imageNamePath);
			if (!file.exists()) {

				FileWriter fw = new FileWriter(file);
				// Default list of image names.
				fw.write("<XML><IMAGE><NAME>1.jpg</NAME></IMAGE><IMAGE><NAME>2.jpg</NAME></IMAGE><IMAGE><NAME>3.jpg</NAME></IMAGE></XML>");
				fw.close();

			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// on a first start setting.xml exists only now
		Settings.loadSettings();
		// The logo is loaded from images/logo.jpg through a plain file-path URI and stretched to
		// fill the view.
		ImageView v = (ImageView) findViewById(R.id.logoImageView);
		v.setScaleType(ImageView.ScaleType.FIT_XY);
		v.setImageURI(Uri.parse(PasswordActivity.imagesPath + File.separator
				+ "logo.jpg"));

		userSpinner = (Spinner) findViewById(R.id.userSpinner);

		List<String> userNames = new ArrayList<String>();
		// Names are added in file order; with the default file the list is Admin, Power User, Test
		// 2.
		FillUserList(userNames);

		// The spinner preselects the first name equal to Settings.strUserName, ignoring case; if
		// no name matches, the first item stays selected.
		if (Settings.bLoginWithUserName) {

			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, userNames);
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			userSpinner.setAdapter(dataAdapter);
			for (int i = 0; i < dataAdapter.getCount(); i++) {
				if (dataAdapter.getItem(i).toString()
						.equalsIgnoreCase(Settings.strUserName)) {
					userSpinner.setSelection(i);
					break;
				}
			}
		} else {
			// INVISIBLE keeps the spinner's layout space. With no adapter set, getSelectedItem
			// later returns null.
			userSpinner.setVisibility(View.INVISIBLE);
		}

		button1 = (Button) findViewById(R.id.button_one);
		// MULTIPLY tints the existing button background red instead of replacing it.
		button1.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);

		button1.setOnClickListener(this);

		button2 = (Button) findViewById(R.id.button_tow);
		button2.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
		button2.setOnClickListener(this);

		button3 = (Button) findViewById(R.id.button_three);
		button3.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
		button3.setOnClickListener(this);

		button4 = (Button) findViewById(R.id.button_four);
		button4.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
		button4.setOnClickListener(this);

		button5 = (Button) findViewById(R.id.button_five);
		button5.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
		button5.setOnClickListener(this);

		button6 = (Button) findViewById(R.id.button_six);
		button6.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
		button6.setOnClickListener(this);

		button7 = (Button) findViewById(R.id.button_seven);
		button7.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
		button7.setOnClickListener(this);

		button8 = (Button) findViewById(R.id.button_eight);
		button8.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
		button8.setOnClickListener(this);

		button9 = (Button) findViewById(R.id.button_nine);
		button9.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
		button9.setOnClickListener(this);

		button0 = (Button) findViewById(R.id.button_zero);
		button0.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
		button0.setOnClickListener(this);

		clearButton = (Button) findViewById(R.id.clearButton);
		clearButton.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
		clearButton.setOnClickListener(this);

		okButton = (Button) findViewById(R.id.okPasswordButton);
		okButton.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
		okButton.setOnClickListener(this);

		settingButton = (Button) findViewById(R.id.settingButton);
		settingButton.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
		settingButton.setOnClickListener(this);

		// The PIN field; the keypad edits its Editable directly, and OK and the settings button
		// read its text.
		password_edit = (EditText) findViewById(R.id.tableNameEditText);

	}

	/**
	 * Parses user.xml with DOM and adds the text of the first NAME element under each USER. A USER
	 * with no NAME, or an empty one, throws inside the loop; the catch then shows a toast and
	 * keeps the names added so far. The reader is closed by try-with-resources.
	 */
	private void FillUserList(List<String> userNames) {
		Document objDoc;

		try (FileReader reader = new FileReader(userPath)) {

			objDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(reader));
			objDoc.getDocumentElement().normalize();
			NodeList nodeElements = objDoc.getElementsByTagName("USER");
			for (int i = 0; i < nodeElements.getLength(); i++) {
				Element user = (Element) nodeElements.item(i);

				Element userNameElement = (Element) user.getElementsByTagName(
						"NAME").item(0);
				userNames.add(userNameElement.getChildNodes().item(0)
						.getNodeValue());

			}

		} catch (Exception ex) {
			Toast.makeText(getApplicationContext(),
					"Exception in \ufffd XML :" + PasswordActivity.userPath
							+ ex.getMessage(), Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Digit buttons append to the PIN; clear works as a backspace; the settings button checks the
	 * settings password; OK logs in.
	 */
	@Override
	public void onClick(View v) {

		String password = "";
		switch (v.getId()) {
		case R.id.button_one:
			password_edit.getText().append('1');
			break;
		case R.id.button_tow:
			password_edit.getText().append('2');
			break;
		case R.id.button_three:
			password_edit.getText().append('3');
			break;
		case R.id.button_four:
			password_edit.getText().append('4');
			break;
		case R.id.button_five:
			password_edit.getText().append('5');
			break;
		case R.id.button_six:
			password_edit.getText().append('6');
			break;
		case R.id.button_seven:
			password_edit.getText().append('7');
			break;
		case R.id.button_eight:
			password_edit.getText().append('8');
			break;
		case R.id.button_nine:
			password_edit.getText().append('9');
			break;
		case R.id.button_zero:
			password_edit.getText().append('0');
			break;
		case R.id.clearButton:

			// Deletes only the last character, e.g. "123" becomes "12"; on an empty field nothing
			// happens.
			if (password_edit.getText().length() > 0) {
				password_edit.getText().delete(
						password_edit.getText().length() - 1,
						password_edit.getText().length());
			}

			break;
		case R.id.settingButton:
			try {
				// compareTo == 0 means exact, case-sensitive equality. If the stored settings
				// password is null, this throws, and the catch shows the message as a toast.
				if (password_edit.getText().toString()
						.compareTo(Settings.strSettingPassword) == 0) {
					// The field is cleared before leaving, so the settings password is not left on
					// screen.
					password_edit.setText("");

					Intent intent = new Intent(v.getContext(),
							SettingsActivity.class);
					startActivityForResult(intent, 0);
				} else {
					redToast.show(PasswordActivity.this,
							"ERROR:\n\nInvalid setting password!");
				}
			} catch (Exception ex) {
				Toast.makeText(getApplicationContext(), ex.getMessage(),
						Toast.LENGTH_LONG).show();
			}

			break;
		case R.id.okPasswordButton:

			password = password_edit.getText().toString();
			// The exact PIN "0" switches the app to demo mode and opens the tables with "DemoID".
			// That ID splits into userID "DemoID" with no halls, and no license check or database
			// access takes place.
			if (password.compareTo("0") == 0) {
				MainApplication a = (MainApplication) getApplicationContext();
				a.gDemo = true;
				Toast.makeText(getApplicationContext(), "DEMO PASSWORD",
						Toast.LENGTH_LONG).show();
				startTableActivity("DemoID");

			} else {

				// The license is checked only for non-demo logins, and a failure returns before
				// any thread or dialog starts.
				if (!EncryptUtil.verifyLicense(Settings.strLicense)) {
					redToast.show(
							PasswordActivity.this,
							getResources().getString(
									R.string.invalid_license));
					return;
				}
				
				// Without user-name login, strUserName keeps its earlier value (null at first),
				// and that value is what the query binds as the user name.
				if (Settings.bLoginWithUserName) {
					strUserName = userSpinner.getSelectedItem().toString();
					
					
				}
				// Reads the spinner whether or not it is in use, so with user-name login off this
				// stores null.
				Settings.strManaraUser=(String)userSpinner.getSelectedItem();

				// The result arrives later through handler; this call returns at once.
				doLogin(Settings.strDeviceID, password, strUserName);
			}

		default:
			break;
		}

	}

	/**
	 * Looks up the first USER whose NAME exactly matches the strUserName field and sets the two
	 * permission flags in Settings. A flag becomes true when its element text contains "1" and
	 * false otherwise, e.g. "1" or "10" gives true and "0" gives false. A missing or empty element
	 * leaves the flag as it was, and with no matching user nothing changes.
	 */
	private void getUserSettings(String strUser) {

		Document objDoc;

		try {
			// Returns when there is no user name, as after a demo login or a login without a user
			// name.
			if (strUserName == null)
				return;

			// The reader is closed right after parsing; the DOM stays in memory for the walk
			// below.
			try (FileReader reader = new FileReader(userPath)) {
				objDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new InputSource(reader));
			}
			objDoc.getDocumentElement().normalize();
			int length;
			NodeList nodeElements = objDoc.getElementsByTagName("USER");
			for (int i = 0; i < nodeElements.getLength(); i++) {
				Element user = (Element) nodeElements.item(i);

				Element userNameElement = (Element) user.getElementsByTagName(
						"NAME").item(0);
				if (userNameElement.getChildNodes().item(0).getNodeValue()
						.compareTo(strUserName) == 0) {
					Element allowPriceChange = null;
					NodeList nl = user
							.getElementsByTagName("AllowPriceChange");
					length = nl.getLength();
					if (length > 0) {
						allowPriceChange = (Element) nl.item(0);

						nl = allowPriceChange.getChildNodes();

						if (nl.getLength() > 0) {
							if ((nl.item(0).getNodeValue()
									.contains("1")) == true) {
								Settings.bUserAllowPriceChange = true;
							}

							else
								Settings.bUserAllowPriceChange = false;
						}
					}

					Element allowCloseOrder = null;
					nl = user.getElementsByTagName("AllowCloseOrder");
					length = nl.getLength();
					if (length > 0) {
						allowCloseOrder = (Element) nl.item(0);

						nl = allowCloseOrder.getChildNodes();

						if (nl.getLength() > 0) {
							if ((nl.item(0).getNodeValue()
									.contains("1")) == true) {
								Settings.bUserAllowCloseOrder = true;
							}

							else
								Settings.bUserAllowCloseOrder = false;
						}
					}

					// Stops at the first match, so a later USER with the same NAME is ignored.
					break;
				}

			}

		} catch (Exception ex) {
			Toast.makeText(getApplicationContext(),
					"Exception in \ufffd XML :" + PasswordActivity.userPath
							+ ex.getMessage(), Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Expects "userID|hall|hall...". Every "|" is turned into "," before splitting, so commas act
	 * as separators as well. For example, "7|1|3" gives userID "7" and halls "1|3", while "DemoID"
	 * gives halls "".
	 */
	public void startTableActivity(String data) {

		data = data.replace("|", ",");
		List<String> items = new ArrayList<String>(Arrays.asList(data
				.split(",")));
		String userID = items.get(0);
		String halls = "";

		if (items.size() > 1) {
			for (int i = 1; i < items.size(); i++) {
				halls += items.get(i);
				if (i != items.size() - 1)
					halls += "|";

			}

		}
		
		
		// Applies the per-user permissions from user.xml before the next screen opens.
		getUserSettings(strUserName);
		Intent intent = new Intent(this, TableActivity.class);
		intent.putExtra("userID", userID);
		intent.putExtra("halls", halls);
		startActivityForResult(intent, 0);
		// finish() takes the login screen off the back stack, so back from TableActivity does not
		// return here.
		finish();

	}

	public void doLogin(String strDeviceID, String strPassword, String strUser) {

		// showing progress bar; its message is queued here, so it comes before the login's result
		new Progress().run();

		// Every OK press with a non-demo PIN starts a fresh worker thread.
		new Thread(new Task(strDeviceID, strPassword, strUser)).start();

	}

	/**
	 * Not run on a thread of its own: doLogin calls run() directly, which only posts an empty
	 * message to Progresshandler.
	 */
	class Progress implements Runnable {
		@Override
		public void run() {

			Message omsg = new Message();
			Progresshandler.sendMessage(omsg);

		}
	}

	// Thread that checks the login against the database

	class Task implements Runnable {

		/**
		 * The login inputs, copied when the task is built so that later changes to the activity
		 * fields do not affect a running login.
		 */
		String strPassword;
		String strDeviceID;
		String strUserName;

		public Task(String strDeviceID, String strPassword, String strUser) {
			// store parameter for later user
			this.strDeviceID = strDeviceID;
			this.strPassword = strPassword;
			this.strUserName = strUser;
		}

		/**
		 * Reads the connection settings from the default shared preferences, builds a jTDS URL,
		 * and runs two parameterised queries. It always ends by posting exactly one message to
		 * handler: arg1 1 with the result, or -1 with a message.
		 */
		@Override
		public void run() {

			String url = null;
			String host = null;
			String dbname = null;
			String username = null;
			String password = null;
			Connection conn = null;
			
			try {
				SharedPreferences preferences = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				host = preferences.getString("ipstr", "");
				Log.d("ipStr", "ipStr" + host);
				dbname = preferences.getString("sqldbname", "");
				Log.d("sqldbname", "sqldbname" + dbname);
				username = preferences.getString("sqlusername", "");
				Log.d("sqlusername", "sqlusername" + username);
				password = preferences.getString("sqlpassword", "");

				
				// Loads the jTDS driver class so that DriverManager can resolve the jdbc:jtds URL.
				Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
				
				String instance = "";
				// Any text after the last backslash is a named instance, e.g. "srv\INST" gives
				// instance "INST".
				int i = host.lastIndexOf("\\");
				if ( i!= -1)
					instance = host.substring(i+1);

				// Counts the dots in host. With fewer than three, e.g. "srv\INST" with none, the
				// server address comes from Settings.strIP instead; with three or more, e.g.
				// "a.b.c.d\INST", host is used without its "\INST" suffix. The port is always
				// 1433, and the credentials travel as URL properties.
				if (host.length()-host.replace(".", "").length()<3){
					if (instance.isEmpty())
						url = "jdbc:jtds:sqlserver://"+Settings.strIP+":1433;DatabaseName="+dbname+";user="+username+";password="+password;
					else
						url = "jdbc:jtds:sqlserver://"+Settings.strIP+":1433;DatabaseName="+dbname+";instance="+instance+";user="+username+";password="+password;
				} else {
					if (instance.isEmpty())
						url = "jdbc:jtds:sqlserver://"+host+":1433;DatabaseName="+dbname+";user="+username+";password="+password;
					else
						url = "jdbc:jtds:sqlserver://"+host.substring(0, i)+":1433;DatabaseName="+dbname+";instance="+instance+";user="+username+";password="+password;
				}
				
				conn = DriverManager.getConnection(url);

				// A null connection is reported as a failure with an empty message.
				if (conn == null) {
					Message omsg = new Message();
					omsg.arg1 = -1;
					omsg.obj = "";
					handler.sendMessage(omsg);

					return;
				}
				String result = "";

				try {
					// Finds the user's Number for this terminal name (the device ID), user name
					// and password by joining users, POS user options, station users and
					// terminals. The values are bound as parameters, not concatenated into the
					// SQL.
					String sql = "SELECT  Us.Number FROM mnrUsers as Us inner join mnrPOSUserOption as PUS on PUS.UserID=Us.ID inner join mnrPOSStationUser as SU on PUS.ID=SU.UserOptionID inner join mnrPOSTerminal as PT on PT.StationID = SU.StationID where PT.Name = ? and Us.Name= ? and PUS.[Password]=?";

					PreparedStatement statement = conn.prepareStatement(sql,
							ResultSet.TYPE_SCROLL_INSENSITIVE,
							ResultSet.CONCUR_READ_ONLY);
					statement.setString(1, strDeviceID);
					statement.setString(2, strUserName);
					statement.setString(3, strPassword);

					ResultSet resultSet = statement.executeQuery();
					String UserID = "";
					String halls = "";
					while (resultSet.next()) {
						// For each matched user row, collects the sector numbers that user has on
						// this terminal, each one prefixed with "|".
						String sql2 = "SELECT s.Number FROM mnrUsers as Us inner join mnrPOSUserOption as PUS on PUS.UserID=Us.ID inner join mnrPOSStationUser as SU on PUS.ID=SU.UserOptionID inner join mnrPOSTerminal as PT on PT.StationID = SU.StationID inner join mnrPOSUserSector usr on usr.UserID = us.ID inner join mnrPOSSector s on s.ID = usr.SectorID where PT.Name = ? and Us.Name= ?";
						PreparedStatement statement2 = conn.prepareStatement(sql2,
								ResultSet.TYPE_SCROLL_INSENSITIVE,
								ResultSet.CONCUR_READ_ONLY);
						statement2.setString(1, strDeviceID);
						statement2.setString(2, strUserName);
						ResultSet resultSet2 = statement2.executeQuery();
						while (resultSet2.next()) {
							halls += "|" + resultSet2.getInt("Number");
						}
						// first index is UserNumber
						UserID = (new Integer(resultSet.getInt("Number")))
								.toString();

						result = UserID;
						result += halls;
					}

					// No matching user row leaves result empty, and that is reported as a failed
					// login.
					if (result.isEmpty()) {
						Message omsg = new Message();
						omsg.arg1 = -1;
						omsg.obj = "";
						handler.sendMessage(omsg);

						return;
					}

				} catch (Exception ex) {
					// A query error is reported with the exception message. The finally block
					// still closes the connection on this path and on the early return above.
					Message omsg = new Message();
					omsg.arg1 = -1;
					omsg.obj = ex.getMessage();
					handler.sendMessage(omsg);

					ex.printStackTrace();
					
					return;
				} finally {
					conn.close();
				}

				// Reached only when a user row was found; arg1 1 sends handler down its success
				// path.
				Message omsg = new Message();
				omsg.arg1 = 1;
				omsg.obj = result;
				handler.sendMessage(omsg);
			} catch (Exception e) {

				// Catches failures from driver loading, connecting, or closing the connection, and
				// reports them the same way as a failed login.
				Message omsg = new Message();
				omsg.arg1 = -1;
				omsg.obj = e.getMessage();
				handler.sendMessage(omsg);

				e.printStackTrace();
			}

		}
	}
	
	/**
	 * Builds the same connection URL as Task from the same preferences and opens a connection into
	 * conn, logging the settings. It runs no query, and it neither closes the connection nor posts
	 * any message.
	 */
	public class Dummy extends Thread {
		/**
		 * volatile, so a thread that reads conn after this thread assigns it sees the stored
		 * reference.
		 */
		private volatile Connection conn = null;

		@Override
		public void run() {
			String url = null;
			String host = null;
			String dbname = null;
			String username = null;
			String password = null;
			try {
				SharedPreferences preferences = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				host = preferences.getString("ipstr", "");
				Log.d("ipStr", "ipStr" + host);
				dbname = preferences.getString("sqldbname", "");
				Log.d("sqldbname", "sqldbname" + dbname);
				username = preferences.getString("sqlusername", "");
				Log.d("sqlusername", "sqlusername" + username);
				password = preferences.getString("sqlpassword", "");
				Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
				
				String instance = "";
				int i = host.lastIndexOf("\\");
				if ( i!= -1)
					instance = host.substring(i+1);

				// Uses the same dot-count rule as Task to choose between Settings.strIP and host.
				if (host.length()-host.replace(".", "").length()<3){
					if (instance.isEmpty())
						url = "jdbc:jtds:sqlserver://"+Settings.strIP+":1433;DatabaseName="+dbname+";user="+username+";password="+password;
					else
						url = "jdbc:jtds:sqlserver://"+Settings.strIP+":1433;DatabaseName="+dbname+";instance="+instance+";user="+username+";password="+password;
				} else {
					if (instance.isEmpty())
						url = "jdbc:jtds:sqlserver://"+host+":1433;DatabaseName="+dbname+";user="+username+";password="+password;
					else
						url = "jdbc:jtds:sqlserver://"+host.substring(0, i)+":1433;DatabaseName="+dbname+";instance="+instance+";user="+username+";password="+password;
				}

				Log.d("ipStr", "ipStr" + host);
				Log.d("sqldbname", "sqldbname" + dbname);
				Log.d("sqlusername", "sqlusername" + username);
				// The connection stays open in conn; an exception only prints a stack trace and
				// leaves conn null.
				conn = DriverManager.getConnection(url);
			} catch (Exception e) {

				e.printStackTrace();
			}

		}
	}
}
