/*
 * Shows and edits the app's connection, license and user settings, which live in static fields of
 * Settings, and starts downloads of data and image files from the server. onCreate binds the text
 * fields, fills them from Settings and from default shared preferences, adds an input filter to
 * the IP field and routes every button to onClick. The picture-size spinner and the SQL user and
 * password go into shared preferences at once, while the other fields reach Settings only when OK
 * is pressed. OK then calls Settings.saveSettings and closes the screen. Downloads pass
 * Settings.strDeviceID and target paths from PasswordActivity to the application's serverData
 * object, and image names read from an XML list must resolve inside the images folder.
 */
package com.bravitra.restaurant;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SettingsActivity extends Activity implements View.OnClickListener{
    /**
     * Bound in onCreate and read again in onClick, so they hold views only after setContentView
     * has run.
     */
    EditText ipAddress = null;
    EditText portEdit = null;
    EditText taxEdit = null;
    EditText deviceHashEdit = null;
    EditText licenseEdit = null;
    EditText settingsPasswordEdit = null;
    EditText userNameEdit = null;
    EditText deviceIDEdit = null;
    EditText versionEdit = null;
    /**
     * Read from the "lang" preference in onCreate and used only to pick the spinner labels.
     */
    String lang;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        portEdit = (EditText) findViewById(R.id.settingsPortEditText);
        ipAddress = (EditText) findViewById(R.id.settingsIPEditText);
        taxEdit = (EditText) findViewById(R.id.settingsTaxEditText);
        deviceHashEdit = (EditText) findViewById(R.id.deviceHashEditText);
        licenseEdit = (EditText) findViewById(R.id.licenseEditText);
        settingsPasswordEdit = (EditText) findViewById(R.id.settingsPasswordEditText);
        userNameEdit = (EditText) findViewById(R.id.settingsUserNameEditText);
        deviceIDEdit = (EditText) findViewById(R.id.settingsDevieIDEditText);
        versionEdit = (EditText) findViewById(R.id.settingsVersionEditText);
        SharedPreferences preference;
        preference = PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext());
        SharedPreferences.Editor editor = preference.edit();
        editor.apply();


        Spinner spinner = (Spinner) findViewById(R.id.spinner);

        lang= PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("lang", "");
        // Any value of lang other than tr or ar (in all-lowercase or all-uppercase), including the
        // default "", gets the English items.
        String[] items = new String[] { "Large","Small" };
        if(lang.equals("tr")||lang.equals("TR"))
        {
            items = new String[] { "büyük","küçük"};
        }
        if(lang.equals("ar")||lang.equals("AR"))
        {
            items = new String[] { "Large","Small" };
        }
        if(lang.equals("en")||lang.equals("EN"))
        {
            items = new String[] { "Large","Small" };
        }

        // Both label sets keep the same order, larger size at index 0 and smaller at index 1, so
        // the stored index means the same size in every language.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // The stored choice is selected first, because the listener also runs for the initial
        // selection when the screen opens and writes it back.
        spinner.setSelection(preference.getInt("sizepic", 0));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                Log.i("position",  "position"+parent.getItemAtPosition(position)+position);

                SharedPreferences preference;
                preference = PreferenceManager.getDefaultSharedPreferences(
                        getApplicationContext());
                // The spinner has only two items, and each position is stored as its own index
                // under "sizepic". The write is applied at once, so pressing Cancel afterwards
                // does not undo it.
                if(position==0)
                {
                    SharedPreferences.Editor editor = preference.edit();
                    editor.putInt("sizepic", 0);
                    editor.apply();
                }
                if(position==1)
                {
                    SharedPreferences.Editor editor = preference.edit();
                    editor.putInt("sizepic", 1);
                    editor.apply();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        deviceHashEdit.setText(EncryptUtil.getDeviceHash());
        // Keeps the IP text a prefix of a dotted quad while the user types. The edit is applied to
        // a copy of the current text and checked there, and returning "" drops the inserted
        // characters.
        InputFilter ipInputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only insertions are checked, because a deletion has end equal to start and goes
                // straight to the accepting null.
                if(end > start)
                {
                    String destTxt = dest.toString();
                    String resultingTxt = destTxt.substring(0, dstart) + source.subSequence(start, end) + destTxt.substring(dend);
                    // The nested optional groups allow one to four groups of one to three digits,
                    // each followed by an optional dot. For example, "192.168." passes, but
                    // "192..1" and "1.2.3.4.5" are rejected.
                    if (!resultingTxt.matches ("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?")) {
                        return "";
                    } else {
                        // split drops trailing empty strings, so "192.168." gives {"192","168"}
                        // and every part parses. Typing "300" passes the pattern but is rejected
                        // here because 300 > 255.
                        String[] splits = resultingTxt.split("\\.");
                        for (int i=0; i<splits.length; i++) {
                            if (Integer.valueOf(splits[i]) > 255) {
                                return "";
                            }
                        }
                    }
                }
                return null;
            }
        };
        ipAddress.setFilters(new InputFilter[] { ipInputFilter });
        // setText runs after the filter is installed, so the stored IP goes through the same
        // check, with an empty field as the starting text.
        ipAddress.setText(Settings.strIP);
        licenseEdit.setText(Settings.strLicense);
        settingsPasswordEdit.setText(Settings.strSettingPassword);
        userNameEdit.setText(Settings.strUserName);
        deviceIDEdit.setText(Settings.strDeviceID);
        try
        {
            // If Settings.nPort is null the call throws and the field stays empty. The same holds
            // for nTax below.
            portEdit.setText(Settings.nPort.toString());
        }
        catch(Exception ex)
        {

        }
        try
        {
            taxEdit.setText(Settings.nTax.toString());
        }
        catch(Exception ex)
        {

        }
        versionEdit.setText("6.1.12");
        Button okButton = (Button) findViewById(R.id.settingsOKButton);
        Button canButton = (Button) findViewById(R.id.settingsCancelButton);
        Button validateButton = (Button) findViewById(R.id.validateLicenseButton);
        Button DownloadImageBT = (Button) findViewById(R.id.settingsDownloadImageButton);
        Button DownloadXMLBT = (Button) findViewById(R.id.settingsDownloadXMLButton);
        okButton.setOnClickListener(this);
        canButton.setOnClickListener(this);
        validateButton.setOnClickListener(this);
        DownloadImageBT.setOnClickListener(this);
        DownloadXMLBT.setOnClickListener(this);

        EditText SQLUser = (EditText) findViewById(R.id.SQLUser);
        EditText SQLPass = (EditText) findViewById(R.id.SQLPass);

        // The SQL fields are filled from preferences, and "" is used when a key is absent. The
        // same values are then written back, so both keys exist once the screen has opened.
        SharedPreferences app_prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

        SQLUser.setText(app_prefs.getString("sqlusername",""));
        SQLPass.setText(app_prefs.getString("sqlpassword", ""));

        SharedPreferences.Editor editor1 = app_prefs.edit();
        editor1.putString("sqlusername", SQLUser.getText().toString());
        editor1.putString("sqlpassword", SQLPass.getText().toString());
        editor1.apply();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings, menu);
        return true;
    }
    @Override
    public void onClick(View view) {
        // Every button on the screen uses this activity as its listener, so the view id selects
        // the action.
        switch (view.getId())
        {
            case R.id.settingsDownloadImageButton:
                downloadImage();
                break;
            case R.id.settingsDownloadXMLButton:
                downloadXML();
                break;

            case R.id.settingsOKButton:
                // The SQL credentials go to preferences here and the rest go to static fields of
                // Settings. Settings.saveSettings then runs once, after all the fields have been
                // assigned.
                Settings.strIP = ipAddress.getText().toString();
                EditText SQLUser = (EditText) findViewById(R.id.SQLUser);
                EditText SQLPass = (EditText) findViewById(R.id.SQLPass);

                SharedPreferences app_prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

                SharedPreferences.Editor editor = app_prefs.edit();
                editor.putString("sqlusername", SQLUser.getText().toString());
                editor.putString("sqlpassword", SQLPass.getText().toString());
                editor.apply();


                try
                {
                    // If the text is not a valid integer, for example empty or "80a", the
                    // exception is ignored and the previous port stays. Tax works the same way.
                    Settings.nPort = Integer.parseInt(portEdit.getText().toString());
                }
                catch(Exception ex)
                {

                }
                try
                {
                    Settings.nTax = Integer.parseInt(taxEdit.getText().toString());
                }
                catch(Exception ex)
                {

                }
                Settings.strLicense = licenseEdit.getText().toString();
                Settings.strSettingPassword = settingsPasswordEdit.getText().toString();
                Settings.strUserName = userNameEdit.getText().toString();
                Settings.strDeviceID = deviceIDEdit.getText().toString();
                Settings.saveSettings();
                finish();
                break;
            case R.id.settingsCancelButton:
                // Closes without copying the fields into Settings, but the spinner choice and the
                // SQL values written in onCreate remain stored.
                finish();
                break;
            case R.id.validateLicenseButton:
                String strLicense = licenseEdit.getText().toString();
                // Checks the text currently in the field. It is not saved to Settings here, only
                // when OK is pressed.
                if(EncryptUtil.verifyLicense(strLicense))
                {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.verify_successful), Toast.LENGTH_LONG).show();
                }
                else
                {
                    redToast.show(SettingsActivity.this, getResources().getString(R.string.invalid_license));
                }
                break;
        }
    }

    /**
     * Requests nine named XML files into PasswordActivity.directoryPath and then the file fetched
     * by getConnfile, each under the current Settings.strDeviceID. The toast appears once all the
     * calls have returned, whatever their outcome.
     */
    private void downloadXML(){

        ((MainApplication)getApplicationContext()).serverData().getFile( Settings.strDeviceID,PasswordActivity.directoryPath+File.separator,"hall.xml",SettingsActivity.this);
        ((MainApplication)getApplicationContext()).serverData().getFile( Settings.strDeviceID,PasswordActivity.directoryPath+File.separator,"category.xml",SettingsActivity.this);
        ((MainApplication)getApplicationContext()).serverData().getFile( Settings.strDeviceID,PasswordActivity.directoryPath+File.separator,"category2.xml",SettingsActivity.this);
        ((MainApplication)getApplicationContext()).serverData().getFile( Settings.strDeviceID,PasswordActivity.directoryPath+File.separator,"material.xml",SettingsActivity.this);
        ((MainApplication)getApplicationContext()).serverData().getFile( Settings.strDeviceID,PasswordActivity.directoryPath+File.separator,"remark.xml",SettingsActivity.this);
        ((MainApplication)getApplicationContext()).serverData().getFile( Settings.strDeviceID,PasswordActivity.directoryPath+File.separator,"state.xml",SettingsActivity.this);
        ((MainApplication)getApplicationContext()).serverData().getFile( Settings.strDeviceID,PasswordActivity.directoryPath+File.separator,"user.xml",SettingsActivity.this);
        ((MainApplication)getApplicationContext()).serverData().getFile( Settings.strDeviceID,PasswordActivity.directoryPath+File.separator,"setting.xml",SettingsActivity.this);
        ((MainApplication)getApplicationContext()).serverData().getFile( Settings.strDeviceID,PasswordActivity.directoryPath+File.separator,"imageName.xml",SettingsActivity.this);
        ((MainApplication)getApplicationContext()).serverData().getConnfile(SettingsActivity.this);
        Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.download_msg), Toast.LENGTH_LONG).show();
    }
    /**
     * Reads the image list at PasswordActivity.imageNamePath and requests each listed file into
     * PasswordActivity.imagesPath. The try-with-resources closes the reader on success and on any
     * exception.
     */
    private void downloadImage()
    {
        try (FileReader reader = new FileReader(PasswordActivity.imageNamePath))
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = factory.newDocumentBuilder();
            InputSource inStream = new InputSource();
            inStream.setCharacterStream(reader);

            Document doc = db.parse(inStream);

            doc.getDocumentElement().normalize();

            // Every IMAGE element in the document is visited, and only the text of its first NAME
            // child is used.
            NodeList nodeLst = doc.getElementsByTagName("IMAGE");
            for(int s=0; s< nodeLst.getLength();s++)
            {

                Log.i("IMAGE",  "IMAGE"+PasswordActivity.userPath);


                Element imageElement = (Element) nodeLst.item(s);

                NodeList nameElementList = imageElement.getElementsByTagName("NAME");

                Element nameElement = (Element) nameElementList.item(0);

                NodeList nameTextList = nameElement.getChildNodes();

                // An empty NAME element has no child node, and a missing NAME makes
                // nameElement null. Either case throws, which stops all remaining downloads
                // and shows the error toast.
                String image = nameTextList.item(0).getNodeValue();
                // Skips names that resolve outside the images folder. For example, with folder
                // /a/images, "../x.png" resolves to /a/x.png and is skipped, while "sub/p.png" is
                // requested.
                if (image != null && !isWithinFolder(PasswordActivity.imagesPath, image))
                {
                    continue;
                }
                ((MainApplication)getApplicationContext()).serverData().getFile( Settings.strDeviceID,PasswordActivity.imagesPath+ File.separator,image,SettingsActivity.this);

            }
            // Shown only when the loop finishes without an exception. Skipped names do not change
            // it.
            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.download_msg), Toast.LENGTH_LONG).show();

        }
        catch(Exception ex)
        {
            // Shows the list path and the exception message. Any parse failure, missing list file
            // or IOException from isWithinFolder lands here.
            Toast.makeText(getApplicationContext(), "Exception in wqerq \u00ef\u061f\u00bd XML :" + PasswordActivity.imageNamePath+ex.getMessage(), Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Canonical paths resolve "." and ".." segments and symbolic links before the comparison.
     * getCanonicalFile can throw IOException, which the caller's catch handles.
     */
    private static boolean isWithinFolder(String folder, String name) throws IOException
    {
        File base = new File(folder).getCanonicalFile();
        File target = new File(base, name).getCanonicalFile();
        // Walks up from the target's parent, so only paths strictly below base match. A name of ""
        // or "." resolves to base itself and returns false, because no ancestor of base equals
        // base.
        for (File f = target.getParentFile(); f != null; f = f.getParentFile())
        {
            if (f.equals(base))
            {
                return true;
            }
        }
        return false;
    }
}
