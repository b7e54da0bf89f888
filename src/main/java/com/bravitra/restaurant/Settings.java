/*
 * Holds the app's configuration in public static fields and keeps them in step with an XML file at
 * PasswordActivity.settingPath. loadSettings parses that file with the DOM parser and copies the
 * text of each known tag into its field, setting a flag true when its text contains "1".
 * loadSettingsLess does the same for the flags only. saveSettings first reloads the flags from the
 * file, then rebuilds the whole document from the fields and overwrites the file. Caught errors
 * show a long toast through the shared Context c, so c has to be set before any of these methods
 * runs.
 */
package com.bravitra.restaurant;

import android.content.Context;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * All members are static, so there is no instance to create and the values are shared across the
 * process. Any reader sees whatever the last load, save or direct assignment left in a field.
 */
public class Settings {

    /**
     * Used only to show the toasts of the load and save methods. Each caught error passes it to
     * Toast.makeText, so it must hold a Context before loading or saving.
     */
    public static Context c;

    //General Settings
    public static boolean bLoginWithUserName = true;
    /**
     * Each initializer is the value a flag keeps until a load finds its tag with text. A file
     * lacking, say, <ArabicInterface> leaves bArabicInterface false. On the next save that flag is
     * written as 0, so later loads read it explicitly.
     */
    public static boolean bCollectMaterial = false;
    public static boolean bRemarkAsString = true;
    public static boolean bAddSearchMaterial = true;
    public static boolean bWithTable = true;
    public static boolean bRemarkWithPrice = false;
    public static boolean bWithRemark = true;
    public static boolean bWith2Category = true;
    public static boolean bAllowPriceChange = true;
    public static boolean bChangePrice = true;
    public static boolean bArabicInterface = false;
    public static boolean bOrderWithChair = true;
    /**
     * Read and written as raw text. Nothing here checks that it holds an address.
     */
    public static String  strIP;
    /**
     * Filled by Integer.parseInt in loadSettings and written back in decimal: <PORT>8080</PORT>
     * loads as 8080, and 8080 is saved as the same text.
     */
    public static Integer nPort = 0;
    public static Integer nTax = 0;
    public static String  strLicense;
    /**
     * Starts as "0" and is replaced only when the file has text inside <SettingPassword>.
     */
    public static String  strSettingPassword = "0";
    public static String  strUserName;

    /**
     * Neither read from nor written to the settings file by the methods here, so its value lives
     * only in memory.
     */
    public static String  strManaraUser;
    public static String  strDeviceID;

    /**
     * These two flags are outside the file format: no tag loads them and saveSettings does not
     * write them. Each process therefore starts with both set to true.
     */
    public static boolean bUserAllowPriceChange = true;
    public static boolean bUserAllowCloseOrder = true;

    /**
     * Reads every setting from the file. Each tag is looked up anywhere in the document and only
     * its first match counts. Within that match only the first child node is read, and a tag that
     * is absent or empty leaves its field unchanged. Because lookups are by name, the order of
     * tags in the file does not matter.
     */
    public static void loadSettings() {

        DocumentBuilderFactory docBuilderFactory        = null;
        DocumentBuilder        docBuilder               = null;
        Document               doc                      = null;
        NodeList               nodes                    = null;

        // try-with-resources closes the reader whether parsing succeeds or throws. FileReader
        // decodes with the platform default charset, the same one the FileWriter in saveSettings
        // encodes with, so non-ASCII text reads back as it was written on the same device.
        try (FileReader reader = new FileReader(PasswordActivity.settingPath)) {

            docBuilderFactory = DocumentBuilderFactory.newInstance();
            docBuilder        = docBuilderFactory.newDocumentBuilder();
            doc               = docBuilder.parse(new InputSource(reader));
            // normalize merges adjacent text nodes into one. That way item(0) below holds the
            // whole text of a tag, even when the parser produced it in pieces.
            doc.getDocumentElement().normalize();

            //RemarkWithPrice
            nodes = doc.getElementsByTagName("RemarkWithPrice");
            // getLength is 0 when the tag is missing, and the block is skipped. An empty element
            // such as <RemarkWithPrice/> has no child nodes, so the inner check also skips it and
            // the flag keeps its current value.
            if (nodes.getLength()>0){
                Element element = (Element) nodes.item(0);
                if (element.getChildNodes().getLength()>0){

                    // The test is contains, not equals. "1" and "10" both give true, while "0",
                    // "true" or "yes" give false. This is why saveSettings writes each flag as 1
                    // or 0.
                    if (element.getChildNodes().item(0).getNodeValue().contains("1")){
                        bRemarkWithPrice = true;
                    }
                    else{
                        bRemarkWithPrice = false;
                    }
                }
            }

            //CollectMaterial
            nodes = doc.getElementsByTagName("CollectMaterial");
            if (nodes.getLength()>0){
                Element element = (Element) nodes.item(0);
                if (element.getChildNodes().getLength()>0){

                    if (element.getChildNodes().item(0).getNodeValue().contains("1")){
                        bCollectMaterial = true;
                    }
                    else{
                        bCollectMaterial = false;
                    }
                }
            }

            //WithTable
            nodes = doc.getElementsByTagName("WithTable");
            if (nodes.getLength()>0){
                Element element = (Element) nodes.item(0);
                if (element.getChildNodes().getLength()>0){

                    if (element.getChildNodes().item(0).getNodeValue().contains("1")){
                        bWithTable = true;
                    }
                    else{
                        bWithTable = false;
                    }
                }
            }

            //AddSearchMaterial
            nodes = doc.getElementsByTagName("AddSearchMaterial");
            if (nodes.getLength()>0){
                Element element = (Element) nodes.item(0);
                if (element.getChildNodes().getLength()>0){

                    if (element.getChildNodes().item(0).getNodeValue().contains("1")){
                        bAddSearchMaterial = true;
                    }
                    else{
                        bAddSearchMaterial = false;
                    }
                }
            }

            //RemarkAsString
            nodes = doc.getElementsByTagName("RemarkAsString");
            if (nodes.getLength()>0){
                Element element = (Element) nodes.item(0);
                if (element.getChildNodes().getLength()>0){

                    if (element.getChildNodes().item(0).getNodeValue().contains("1")){
                        bRemarkAsString = true;
                    }
                    else{
                        bRemarkAsString = false;
                    }
                }
            }

            //LoginWithUserName
            nodes = doc.getElementsByTagName("LoginWithUserName");
            if (nodes.getLength()>0){
                Element element = (Element) nodes.item(0);
                if (element.getChildNodes().getLength()>0){

                    if (element.getChildNodes().item(0).getNodeValue().contains("1")){
                        bLoginWithUserName = true;
                    }
                    else{
                        bLoginWithUserName = false;
                    }
                }
            }

            //WithRemark
            nodes = doc.getElementsByTagName("WithRemark");
            if (nodes.getLength()>0){
                Element element = (Element) nodes.item(0);
                if (element.getChildNodes().getLength()>0){

                    if (element.getChildNodes().item(0).getNodeValue().contains("1")){
                        bWithRemark = true;
                    }
                    else{
                        bWithRemark = false;
                    }
                }
            }

            //With2Category
            nodes = doc.getElementsByTagName("With2Category");
            if (nodes.getLength()>0){
                Element element = (Element) nodes.item(0);
                if (element.getChildNodes().getLength()>0){

                    if (element.getChildNodes().item(0).getNodeValue().contains("1")){
                        bWith2Category = true;
                    }
                    else{
                        bWith2Category = false;
                    }
                }
            }

            //AllowPriceChange
            nodes = doc.getElementsByTagName("AllowPriceChange");
            if (nodes.getLength()>0){
                Element element = (Element) nodes.item(0);
                if (element.getChildNodes().getLength()>0){

                    if (element.getChildNodes().item(0).getNodeValue().contains("1")){
                        bAllowPriceChange = true;
                    }
                    else{
                        bAllowPriceChange = false;
                    }
                }
            }

            //ArabicInterface
            nodes = doc.getElementsByTagName("ArabicInterface");
            if (nodes.getLength()>0){
                Element element = (Element) nodes.item(0);
                if (element.getChildNodes().getLength()>0){

                    if (element.getChildNodes().item(0).getNodeValue().contains("1")){
                        bArabicInterface = true;
                    }
                    else{
                        bArabicInterface = false;
                    }
                }
            }

            //OrderWithChair
            nodes = doc.getElementsByTagName("OrderWithChair");
            if (nodes.getLength()>0){
                Element element = (Element) nodes.item(0);
                if (element.getChildNodes().getLength()>0){

                    if (element.getChildNodes().item(0).getNodeValue().contains("1")){
                        bOrderWithChair = true;
                    }
                    else{
                         bOrderWithChair = false;
                    }
                }
            }

            //IP
            nodes = doc.getElementsByTagName("IP");
            // Unlike the flags, text tags are copied without interpretation.
            if (nodes.getLength()>0){
                Element element = (Element) nodes.item(0);

                if (element.getChildNodes().getLength()>0){
                    strIP = element.getChildNodes().item(0).getNodeValue();
                }
            }

            //License
            nodes = doc.getElementsByTagName("License");
            if (nodes.getLength()>0){
                Element element = (Element) nodes.item(0);

                if (element.getChildNodes().getLength()>0){
                    strLicense = element.getChildNodes().item(0).getNodeValue();
                }
            }

            //SettingPassword
            nodes = doc.getElementsByTagName("SettingPassword");
            if (nodes.getLength()>0){
                Element element = (Element) nodes.item(0);

                if (element.getChildNodes().getLength()>0){
                    // Stored as read, with escapes already resolved by the parser.
                    // <SettingPassword>a&lt;b</SettingPassword> gives "a<b", and saveSettings
                    // turns it back into a&lt;b through text().
                    strSettingPassword  = element.getChildNodes().item(0).getNodeValue();
                }
            }

            //UserName
            nodes = doc.getElementsByTagName("UserName");
            if (nodes.getLength()>0){
                Element element = (Element) nodes.item(0);

                if (element.getChildNodes().getLength()>0){
                    strUserName  = element.getChildNodes().item(0).getNodeValue();
                }
            }

            //DeviceID
            nodes = doc.getElementsByTagName("DeviceID");
            if (nodes.getLength()>0){
                Element element = (Element) nodes.item(0);

                if (element.getChildNodes().getLength()>0){
                    strDeviceID  = element.getChildNodes().item(0).getNodeValue();
                }
            }

            //PORT
            nodes = doc.getElementsByTagName("PORT");
            if (nodes.getLength()>0){
                // The parse sits in its own try so a bad number does not end the load. For
                // <PORT>80a</PORT>, parseInt throws NumberFormatException and a toast shows its
                // message. nPort keeps its previous value, and the Tax and ChangePrice tags are
                // still read.
                try {
                    Element element = (Element) nodes.item(0);

                    if (element.getChildNodes().getLength()>0){
                        // parseInt accepts only an optional sign followed by digits. " 8080" with
                        // a leading space fails, and so does any value outside the int range.
                        nPort = Integer.parseInt(element.getChildNodes().item(0).getNodeValue());
                    }
                }catch (Exception e){
                    Toast.makeText(Settings.c,e.getMessage(),Toast.LENGTH_LONG).show();
                }
            }

            //TAX
            nodes = doc.getElementsByTagName("Tax");
            // The lookup matches the exact name Tax. A file holding <TAX>5</TAX> would leave nTax
            // unchanged.
            if (nodes.getLength()>0){
                try {
                    Element element = (Element) nodes.item(0);

                    if (element.getChildNodes().getLength()>0){
                        // nTax is a whole number. A value such as 7.5 makes parseInt throw and
                        // lands in the catch below, keeping the old tax.
                        nTax = Integer.parseInt(element.getChildNodes().item(0).getNodeValue());

                    }
                }catch (Exception e){
                    Toast.makeText(Settings.c,e.getMessage(),Toast.LENGTH_LONG).show();
                }
            }

            //ChangePrice
            nodes = doc.getElementsByTagName("ChangePrice");
            if (nodes.getLength()>0){
                Element element = (Element) nodes.item(0);

                if (element.getChildNodes().getLength()>0){
                    if (element.getChildNodes().item(0).getNodeValue().contains("1")) {
                        bChangePrice = true;
                    } else {
                        bChangePrice = false;
                    }
                }
            }

        } catch (ParserConfigurationException e) {
            // FileNotFoundException is caught before IOException because it is a subclass of it;
            // Java rejects the reverse order. A missing file shows the toast and leaves every
            // field at its current value.
            Toast.makeText(Settings.c,e.getMessage(),Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            Toast.makeText(Settings.c,e.getMessage(),Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } catch (SAXException e) {
            // Malformed XML fails inside parse, before any tag is read, so no field changes at
            // all.
            Toast.makeText(Settings.c,e.getMessage(),Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } catch (IOException e) {
            // A read error during parse arrives here before any field is assigned. An error from
            // closing the reader arrives after all fields have already been set.
            Toast.makeText(Settings.c,e.getMessage(),Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
     }

    /**
     * Same parsing as loadSettings, but only for the flags. Tax, IP, PORT, License,
     * SettingPassword, UserName and DeviceID keep their in-memory values.
     */
    public static void loadSettingsLess() {

        // Setup, lookups and error handling match loadSettings, minus the text and number tags.
        // Because the two parseInt blocks are left out, a malformed PORT or Tax in the file raises
        // no toast here.
        DocumentBuilderFactory docBuilderFactory        = null;
        DocumentBuilder        docBuilder               = null;
        Document               doc                      = null;
        NodeList               nodes                    = null;

        // Opens the same path as loadSettings. As there, a missing file shows a toast and changes
        // nothing, and saveSettings then goes on to create the file from the fields in memory.
        try (FileReader reader = new FileReader(PasswordActivity.settingPath)) {

            docBuilderFactory = DocumentBuilderFactory.newInstance();
            docBuilder        = docBuilderFactory.newDocumentBuilder();
            doc               = docBuilder.parse(new InputSource(reader));
            doc.getDocumentElement().normalize();

            //RemarkWithPrice
            nodes = doc.getElementsByTagName("RemarkWithPrice");
            if (nodes.getLength()>0){
                Element element = (Element) nodes.item(0);
                if (element.getChildNodes().getLength()>0){

                    if (element.getChildNodes().item(0).getNodeValue().contains("1")){
                        bRemarkWithPrice = true;
                    }
                    else{
                        bRemarkWithPrice = false;
                    }
                }
            }

            //CollectMaterial
            nodes = doc.getElementsByTagName("CollectMaterial");
            if (nodes.getLength()>0){
                Element element = (Element) nodes.item(0);
                if (element.getChildNodes().getLength()>0){

                    if (element.getChildNodes().item(0).getNodeValue().contains("1")){
                        bCollectMaterial = true;
                    }
                    else{
                        bCollectMaterial = false;
                    }
                }
            }

            //WithTable
            nodes = doc.getElementsByTagName("WithTable");
            if (nodes.getLength()>0){
                Element element = (Element) nodes.item(0);
                if (element.getChildNodes().getLength()>0){

                    if (element.getChildNodes().item(0).getNodeValue().contains("1")){
                        bWithTable = true;
                    }
                    else{
                        bWithTable = false;
                    }
                }
            }

            //AddSearchMaterial
            nodes = doc.getElementsByTagName("AddSearchMaterial");
            if (nodes.getLength()>0){
                Element element = (Element) nodes.item(0);
                if (element.getChildNodes().getLength()>0){

                    if (element.getChildNodes().item(0).getNodeValue().contains("1")){
                        bAddSearchMaterial = true;
                    }
                    else{
                        bAddSearchMaterial = false;
                    }
                }
            }

            //RemarkAsString
            nodes = doc.getElementsByTagName("RemarkAsString");
            if (nodes.getLength()>0){
                Element element = (Element) nodes.item(0);
                if (element.getChildNodes().getLength()>0){

                    if (element.getChildNodes().item(0).getNodeValue().contains("1")){
                        bRemarkAsString = true;
                    }
                    else{
                        bRemarkAsString = false;
                    }
                }
            }

            //LoginWithUserName
            nodes = doc.getElementsByTagName("LoginWithUserName");
            if (nodes.getLength()>0){
                Element element = (Element) nodes.item(0);
                if (element.getChildNodes().getLength()>0){

                    if (element.getChildNodes().item(0).getNodeValue().contains("1")){
                        bLoginWithUserName = true;
                    }
                    else{
                        bLoginWithUserName = false;
                    }
                }
            }

            //WithRemark
            nodes = doc.getElementsByTagName("WithRemark");
            if (nodes.getLength()>0){
                Element element = (Element) nodes.item(0);
                if (element.getChildNodes().getLength()>0){

                    if (element.getChildNodes().item(0).getNodeValue().contains("1")){
                        bWithRemark = true;
                    }
                    else{
                        bWithRemark = false;
                    }
                }
            }

            //With2Category
            nodes = doc.getElementsByTagName("With2Category");
            if (nodes.getLength()>0){
                Element element = (Element) nodes.item(0);
                if (element.getChildNodes().getLength()>0){

                    if (element.getChildNodes().item(0).getNodeValue().contains("1")){
                        bWith2Category = true;
                    }
                    else{
                        bWith2Category = false;
                    }
                }
            }

            //AllowPriceChange
            nodes = doc.getElementsByTagName("AllowPriceChange");
            if (nodes.getLength()>0){
                Element element = (Element) nodes.item(0);
                if (element.getChildNodes().getLength()>0){

                    if (element.getChildNodes().item(0).getNodeValue().contains("1")){
                        bAllowPriceChange = true;
                    }
                    else{
                        bAllowPriceChange = false;
                    }
                }
            }

            //ArabicInterface
            nodes = doc.getElementsByTagName("ArabicInterface");
            if (nodes.getLength()>0){
                Element element = (Element) nodes.item(0);
                if (element.getChildNodes().getLength()>0){

                    if (element.getChildNodes().item(0).getNodeValue().contains("1")){
                        bArabicInterface = true;
                    }
                    else{
                        bArabicInterface = false;
                    }
                }
            }

            //OrderWithChair
            nodes = doc.getElementsByTagName("OrderWithChair");
            if (nodes.getLength()>0){
                Element element = (Element) nodes.item(0);
                if (element.getChildNodes().getLength()>0){

                    if (element.getChildNodes().item(0).getNodeValue().contains("1")){
                        bOrderWithChair = true;
                    }
                    else{
                        bOrderWithChair = false;
                    }
                }
            }

            //ChangePrice
            nodes = doc.getElementsByTagName("ChangePrice");
            if (nodes.getLength()>0){
                Element element = (Element) nodes.item(0);

                if (element.getChildNodes().getLength()>0){
                    if (element.getChildNodes().item(0).getNodeValue().contains("1")) {
                        bChangePrice = true;
                    } else {
                        bChangePrice = false;
                    }
                }
            }

        } catch (ParserConfigurationException e) {
            Toast.makeText(Settings.c,e.getMessage(),Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            Toast.makeText(Settings.c,e.getMessage(),Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } catch (SAXException e) {
            Toast.makeText(Settings.c,e.getMessage(),Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } catch (IOException e) {
            Toast.makeText(Settings.c,e.getMessage(),Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Builds the whole document as one string and replaces the file with it. Any tag not written
     * here is gone from the file after a save. The fixed order below is not needed by the loaders,
     * which search by name.
     */
    public static void saveSettings(){

        // Every flag is read back from the file before writing, so the file's values replace
        // whatever is in memory for those fields. Tax, IP, PORT, License, SettingPassword,
        // UserName and DeviceID are written from memory as they stand. If the file cannot be read,
        // the in-memory values are kept and a toast is shown.
        loadSettingsLess();

        // The file is opened only after the string is complete, so building the text never touches
        // the file.
        String               str = "";
        FileWriter           writer;

        try {
            // Strings are appended through text, which escapes them. Tag names here must match the
            // loaders' names exactly, including case (PORT but Tax).
            str += "<XML>" ;

            //RemarkWithPrice
            str += "<RemarkWithPrice>" ;
            // Flags are written as 1 or 0, the two texts that the loaders' contains("1") test
            // tells apart.
            str += bRemarkWithPrice?"1":"0";
            str += "</RemarkWithPrice>" ;

            //CollectMaterial

            str += "<CollectMaterial>" ;
            str += bCollectMaterial?"1":"0";
            str += "</CollectMaterial>" ;

            //WithTable

            str += "<WithTable>" ;
            str += bWithTable?"1":"0";
            str += "</WithTable>" ;

            //AddSearchMaterial

            str += "<AddSearchMaterial>" ;
            str += bAddSearchMaterial?"1":"0";
            str += "</AddSearchMaterial>" ;

            //RemarkAsString

            str += "<RemarkAsString>" ;
            str += bRemarkAsString?"1":"0";
            str += "</RemarkAsString>" ;

             //LoginWithUserName

            str += "<LoginWithUserName>" ;
            str += bLoginWithUserName?"1":"0";
            str += "</LoginWithUserName>" ;

            //WithRemark

            str += "<WithRemark>" ;
            str += bWithRemark?"1":"0";
            str += "</WithRemark>" ;

            //With2Category

            str += "<With2Category>" ;
            str += bWith2Category?"1":"0";
            str += "</With2Category>" ;

            //AllowPriceChange

            str += "<AllowPriceChange>" ;
            str += bAllowPriceChange?"1":"0";
            str += "</AllowPriceChange>" ;

            //ArabicInterface

            str += "<ArabicInterface>" ;
            str += bArabicInterface?"1":"0";
            str += "</ArabicInterface>" ;

            //OrderWithChair

            str += "<OrderWithChair>" ;
            str += bOrderWithChair?"1":"0";
            str += "</OrderWithChair>" ;

            //IP
            str += "<IP>" ;
            // strIP, strLicense, strUserName and strDeviceID have no default; one never loaded or
            // set is written empty, which the next load leaves unset.
            str += text(strIP);
            str += "</IP>" ;

            //PORT
            str += "<PORT>" ;
            // Appended through string conversion, so 8080 becomes the digits 8080, which need no
            // escaping.
            str += nPort;
            str += "</PORT>" ;

            //License
            str += "<License>" ;
            str += text(strLicense);
            str += "</License>" ;

            //SettingPassword
            str += "<SettingPassword>" ;
            str += text(strSettingPassword);
            str += "</SettingPassword>" ;

            //UserName
            str += "<UserName>" ;
            str += text(strUserName);
            str += "</UserName>" ;

            //DeviceID
            str += "<DeviceID>" ;
            str += text(strDeviceID);
            str += "</DeviceID>" ;

            //TAX
            str += "<Tax>" ;
            // Written in decimal, the same way as nPort, so loadSettings can read it back with
            // parseInt. A tax of 15 is written as <Tax>15</Tax>.
            str += Settings.nTax;
            str += "</Tax>" ;


            //ChangePrice

            str += "<ChangePrice>" ;
            str += bChangePrice?"1":"0";
            str += "</ChangePrice>" ;

            // The root is named XML. The loaders never check the root name; they search only for
            // the tags under it.
            str += "</XML>" ;

            // FileWriter opens the path for overwriting, truncating the old content, and creates
            // the file if it is absent.
            writer = new FileWriter(PasswordActivity.settingPath);
            writer.write(str);
            writer.flush();
            writer.close();

        } catch (IOException e) {
            // As in the loaders, a write error shows a toast with its message.
            Toast.makeText(Settings.c,e.getMessage(),Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

     }

    /**
     * A string as element text: null gives "", and &, < and > are escaped.
     */
    private static String text(String value) {
        // & is replaced first so the & inside the later &lt; and &gt; is not escaped again.
        // "a<b&c" becomes "a&lt;b&amp;c", whereas replacing < first would give "a&amp;lt;b&amp;c".
        // Quotes are left as they are, which element text allows.
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
