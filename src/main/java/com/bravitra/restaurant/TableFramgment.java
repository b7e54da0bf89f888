/*
 * Shows one hall's tables as buttons and colours them from database state. onCreateView builds the
 * buttons, either from the hall XML file when Settings.bWithTable is set or as four fixed customer
 * buttons, and then calls UpdateFragmentTable. That starts a Task thread, which queries the
 * database through the jTDS JDBC driver and posts either a tab-separated list of table tokens or
 * an error text to handler, whose callback passes the list to updateTables. buttonList and
 * isCircleButton are the state shared between building and refreshing. Tapping a button opens
 * OrderActivity, and returning from it triggers another refresh.
 */
package com.bravitra.restaurant;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class TableFramgment extends Fragment {

    /**
     * Read from the activity's intent; passed on to OrderActivity and bound as the user number in
     * Task's WithTable query.
     */
    String userID;
    /**
     * The fragment's tag. It is compared with each Hall ID in the XML file and bound as the sector
     * number in Task's table queries.
     */
    String hallID;
    /**
     * Height in pixels given to the table layout. AddTable only raises it, to fit the lowest
     * button plus 100.
     */
    int nMaxHeight=500;
    /**
     * Request code for OrderActivity. onActivityResult refreshes the tables only for this code.
     */
    static final int STATIC_RESULT = 2;
    List<Button> buttonList = new ArrayList<Button>();
    List<Boolean> isCircleButton = new ArrayList<Boolean>();
    /**
     * Built with no Looper argument, so it uses the looper of the thread that creates the
     * fragment. Task's messages are therefore handled there rather than on the worker thread.
     */
    Handler handler = new android.os.Handler( new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Task sets arg1 to 1 with the token string in obj on success, and to -1 with an error
            // text (possibly empty) otherwise.
            if( msg.arg1 > 0)
            {
                updateTables((String) msg.obj);
            }
            else {
                Toast.makeText(getActivity(), "NetWork error .. Try Again\n" + msg.obj, Toast.LENGTH_LONG).show();
            }

            return false;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset because the same fragment instance can build its view more than once, and AddTable
        // never lowers this value.
        nMaxHeight=500;
        userID = getActivity().getIntent().getStringExtra("userID");
        hallID = getTag();
        View vlayout = inflater.inflate(R.layout.activity_table_framgment, container, false);
        // buttonList and isCircleButton are read by index together and must be cleared and filled
        // in step.
        buttonList.clear();
        isCircleButton.clear();
        Document doc ;
        int nWidth ;
        int nHeight ;
        String strTableName;
        int nX ;
        int nY ;
        int nW ;
        int nH ;
        String chairID ;
        Display display;
        double xPoint;
        double yPoint;
        boolean bCircle ;
        // Either lay out the tables described for this hall in the XML file, or fall back to a
        // fixed two-by-two grid of four customer buttons.
        if( Settings.bWithTable ) {
            //check if there are tables corresponding to the hall .
            try (FileReader reader = new FileReader(PasswordActivity.hallPath)) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                InputSource is = new InputSource(reader);
                doc = builder.parse(is);
                doc.getDocumentElement().normalize();
                display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                nWidth = size.x;
                // XML X and W values are in hundredths of the screen width: on a 1080-pixel-wide
                // screen xPoint is 10.8, so X=20 becomes 216 pixels.
                xPoint = (double)nWidth/100;
                nHeight = size.y;
                // XML Y and H values are in 125ths of the screen height: on a 2000-pixel-high
                // screen yPoint is 16, so Y=10 becomes 160 pixels.
                yPoint = (double)nHeight/125;
                NodeList nodes = doc.getElementsByTagName("Hall");
                for (int i = 0; i < nodes.getLength(); i++) {
                    Element elem = (Element) nodes.item(i);
                    Element IdElem = (Element) elem.getElementsByTagName("ID").item(0);
                    NodeList IDN = IdElem.getChildNodes();
                    // The hall ID is the text of the first child node of the first ID element.
                    String hID = IDN.item(0).getNodeValue();
                    // The match ignores case, so an ID of "a1" in the file matches a tag of "A1".
                    if (hallID.equalsIgnoreCase(hID)) {
                        // getElementsByTagName searches all descendants of the matching Hall, so
                        // TABLE elements nested at any depth are found.
                        NodeList tables = elem.getElementsByTagName("TABLE");
                        for (int j = 0; j < tables.getLength(); j++) {

                            Element tableElem = (Element) tables.item(j);
                            Element nameElem = (Element) tableElem.getElementsByTagName("NAME").item(0);
                            NodeList nameSub = nameElem.getChildNodes();
                            strTableName = nameSub.item(0).getNodeValue();
                            // table number
                            Element idElem = (Element) tableElem.getElementsByTagName("ID").item(0);
                            NodeList idSub = idElem.getChildNodes();
                            // This ID becomes the button id in AddTable and must be numeric for
                            // updateTables to match the button to a token.
                            String tableNumberID = idSub.item(0).getNodeValue();

                            Element xElem = (Element) tableElem.getElementsByTagName("X").item(0);
                            NodeList xSub = xElem.getChildNodes();
                            nX =(int) (xPoint * (Integer.parseInt(xSub.item(0).getNodeValue())));

                            Element yElem = (Element) tableElem.getElementsByTagName("Y").item(0);
                            NodeList ySub = yElem.getChildNodes();
                            nY = (int)(yPoint * (Integer.parseInt(ySub.item(0).getNodeValue())));

                            Element wElem = (Element) tableElem.getElementsByTagName("W").item(0);
                            NodeList wSub = wElem.getChildNodes();
                            nW = (int)(xPoint * (Integer.parseInt(wSub.item(0).getNodeValue())));

                            Element hElem = (Element) tableElem.getElementsByTagName("H").item(0);
                            NodeList hSub = hElem.getChildNodes();
                            nH = (int)(yPoint * (Integer.parseInt(hSub.item(0).getNodeValue())));

                            Element chairElem = (Element) tableElem.getElementsByTagName("CHAIR").item(0);
                            NodeList chairSub = chairElem.getChildNodes();
                            // The CHAIR text is shown in parentheses in front of the table name on
                            // the button.
                            chairID = chairSub.item(0).getNodeValue();

                            Element typeElem = (Element) tableElem.getElementsByTagName("TABLETYPE").item(0);
                            NodeList typeSub = typeElem.getChildNodes();
                            // table types 1..6 are drawn as circles
                            if(Integer.parseInt(typeSub.item(0).getNodeValue()) >= 1 && Integer.parseInt(typeSub.item(0).getNodeValue()) <= 6) {
                                bCircle = true;
                            }else {
                                bCircle = false;
                            }


                            // Coordinates and sizes are already in pixels here; AddTable places
                            // the button without further scaling.
                            AddTable( vlayout, tableNumberID, strTableName, chairID, nX ,nY ,nW ,nH ,bCircle);

                        }

                        // Only the first Hall with a matching ID is used.
                        break;
                    }
                }
            } catch (SAXException e) {
                // On a parse error the view is still returned, with whatever buttons were added
                // before the failure.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // For example, a missing file at PasswordActivity.hallPath ends up here, and its
                // message is shown as a toast.
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            }

        }else{
            display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            nWidth = size.x;
            xPoint = (double)nWidth/100;
            nHeight = size.y;
            // Each cell is 50 units wide and 50 units high. On a 1000×1150 screen, nW=500 and
            // nH=500, so four cells fill two rows of two.
            yPoint = (double)nHeight/115;
            nW  = (int) (xPoint*50);
            nH  = (int) (yPoint*50);
            // Ids "1" to "4" become button ids, so server tokens for tables 1 to 4 colour these
            // buttons. The chair text is empty, so the label starts with "()".
            AddTable( vlayout, "1", "Customer 1", "", 0 ,0 ,nW ,nH ,false);
            AddTable( vlayout, "2", "Customer 2", "", nW ,0 ,nW ,nH ,false);
            AddTable( vlayout, "3", "Customer 3", "", 0, nH ,nW ,nH ,false);
            AddTable( vlayout, "4", "Customer 4", "", nW ,nH ,nW ,nH ,false);
        }

        // Runs after every button has been added, because updateTables only touches buttons
        // already in buttonList.
        UpdateFragmentTable();
        return vlayout;
    }

    /**
     * Creates one absolutely positioned button and appends it to buttonList and isCircleButton,
     * keeping both lists at the same index. It then grows the layout height when the button
     * reaches below the current height.
     */
    private void AddTable( View view, String tableID, String strTableName, String chair,
                           int nX ,int nY ,int nW ,int nH , boolean bCircle) {
        final String finaltableID = tableID;
        final String finalstrTableName = strTableName  ;
        Button b = new Button(view.getContext());
        // For example, chair "4" and name "T1" give the label "(4)T1". updateTables later appends
        // and removes an order line after this text.
        b.setText("(" + chair + ")" + strTableName);
        try {
            // A numeric table id becomes the view id that updateTables compares with token keys.
            // For a non-numeric id the exception is swallowed and the button keeps its default id.
            b.setId(Integer.parseInt(tableID));
        } catch (NumberFormatException ex){

        }
        // setX and setY take pixels relative to the parent RelativeLayout, so all buttons share
        // the same origin at the top left.
        b.setX(nX);
        b.setY(nY);
        b.setLayoutParams(new ViewGroup.LayoutParams(nW, nH));
        // The final copies above are captured by this listener. userID and hallID are read from
        // the fragment fields at click time.
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                Intent intent = new Intent(v.getContext(), OrderActivity.class);
                intent.putExtra("userID",userID);
                intent.putExtra("hallID",hallID);
                intent.putExtra("tableID",finaltableID);
                intent.putExtra("tableName",finalstrTableName);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(v.getContext());
                SharedPreferences.Editor editor = prefs.edit();
                // Blanks the shared "reason" preference before each order screen is opened.
                editor.putString("reason", "");
                editor.apply();
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult with STATIC_RESULT.
                startActivityForResult(intent, STATIC_RESULT);
            }
        });
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.table_Fragment_l);
        layout.addView(b);
        buttonList.add(b);
        isCircleButton.add(bCircle);
        // For example, nY=600 and nH=150 need 850, which exceeds 500, so the layout becomes 850
        // pixels high and can scroll to the button.
        if( nMaxHeight < nY + nH + 100 ) {
            nMaxHeight = nY + nH + 100;
            layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, nMaxHeight));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes whatever the result code is, including when the order screen was cancelled.
        if( requestCode == STATIC_RESULT )
        {
            UpdateFragmentTable();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Applies a token string from Task in two passes. First every button is reset to white
     * (circles) or gray (others), with its order line removed. Then each "id|value" token marks
     * its matching button.
     */
    public void updateTables(String strTables){
        if( strTables == null)
            return;
        // buttonList and isCircleButton are read at the same index, which relies on AddTable
        // filling them in step.
        for( int nI=0; nI < buttonList.size() ;nI++) {
            boolean isCircle = isCircleButton.get(nI).booleanValue();
            try {
                // Circle buttons keep their drawable and get a multiply tint; other buttons get a
                // replacement drawable. Failures to load or tint are ignored, so that button keeps
                // its previous look.
                if (isCircle) {
                    int color = Color.WHITE;
                    buttonList.get(nI).getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                } else {
                    buttonList.get(nI).setBackground(getResources().getDrawable(R.drawable.gray));
                }
            } catch (Exception ex){

            }
            // An order number shown by an earlier refresh goes too; a token below sets it again.
            String sTxt = buttonList.get(nI).getText().toString();
            if (sTxt.indexOf("\nOrder") != -1)
                buttonList.get(nI).setText(sTxt.substring(0, sTxt.indexOf("\nOrder")));
        }
        // Task puts a tab before each token, so "\t5|0\t7|123" splits into "", "5|0" and "7|123".
        // The leading empty element is skipped below.
        String[] strTokens = strTables.split("\t");
        Log.d("tables",strTables);
        for( int nI=0; nI < strTokens.length ; nI++){
            Log.d("tablesList",strTokens[nI]);
            if( strTokens[nI].isEmpty())
                continue;
            String[] strParams= new String[2];
            // The key is the text before the first "|" and the value is the text after it. A token
            // without "|" makes indexOf return -1, and substring then throws.
            strParams[0] = strTokens[nI].substring(0,strTokens[nI].indexOf("|"));
            strParams[1] = strTokens[nI].substring(strTokens[nI].indexOf("|") + 1);
            for( int nJ=0; nJ < buttonList.size() ; nJ++) {
                // A value of "0" (tables Task read with Flag=0) tints the button red. The scan
                // continues, so every button with that id is tinted.
                if( Integer.toString(buttonList.get(nJ).getId()).compareTo(strParams[0]) == 0 && strParams[1].compareTo("0") == 0){

                    boolean isCircle = isCircleButton.get(nJ).booleanValue();
                    try {
                        if (isCircle) {
                            int color = Color.RED;
                            buttonList.get(nJ).getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                        } else {
                            buttonList.get(nJ).setBackground(getResources().getDrawable(R.drawable.red));
                        }
                    } catch (Exception ex){

                    }

                } else if( Integer.toString(buttonList.get(nJ).getId()).compareTo(strParams[0]) == 0 && strParams[1].compareTo("-1") == 0){

                    boolean isCircle = isCircleButton.get(nJ).booleanValue();
                    if (isCircle) {
                        int color = 0xEEFFAA00;
                        buttonList.get(nJ).getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                    } else {
                        try {
                            buttonList.get(nJ).setBackground(getResources().getDrawable(R.drawable.yello));
                        } catch (Exception ex){

                        }
                    }

                }else if( Integer.toString(buttonList.get(nJ).getId()).compareTo(strParams[0]) == 0 && strParams[1].compareTo("0") != 0 &&  strParams[1].compareTo("-1") != 0){

                    // Any other value is treated as an order number. For "7|123", button 7 gets
                    // the line "\nOrder No. 123", which replaces any order line it already had.
                    String sTxt = buttonList.get(nJ).getText().toString();
                    int nPos = sTxt.indexOf("\nOrder");

                    if( nPos == -1) {
                        buttonList.get(nJ).setText(buttonList.get(nJ).getText() + "\nOrder No. " + strParams[1]);
                    } else {
                        sTxt = sTxt.substring(0, nPos);
                        buttonList.get(nJ).setText(sTxt+ "\nOrder No. " + strParams[1]);
                    }

                    // Only this branch stops the scan, so only the first button with the id gets
                    // the order text.
                    break;
                }
            }
        }
    }
    /**
     * Creates buttons with ids 0 up to one less than the count, each showing a toast with its own
     * index when tapped.
     */
    private void createLayoutDynamically(int numberOfButtonsToBeCreated) {
        for (int i = 0; i < numberOfButtonsToBeCreated; ++i) {
            Button button = new Button(getActivity());
            button.setText("Button :" + i);
            button.setId(i);
            final int buttonIndex = button.getId();
            ViewGroup linearLayout = (LinearLayout) getActivity().findViewById(R.layout.activity_table_framgment);
            linearLayout.addView(button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(view.getContext(),"Button clicked index = " + buttonIndex, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
       /**
        * Each call starts a new thread, with no check for one already running, so overlapping
        * refreshes deliver results to handler in whichever order they finish.
        */
       public void UpdateFragmentTable(){
           new Thread(new Task()).start();

       }

    /**
     * Worker that opens a database connection from the stored settings and runs the table queries.
     * It reports a single result per run through handler. Every exit path sends a message, and
     * none of them touches views directly.
     */
    class Task implements Runnable {
        @Override
        public void run() {
            try {
                Connection conn = null ;
                try {
                    String ipStr;
                    String sqlDBname;
                    String sqlUserName;
                    String sqlPassword;
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    ipStr = prefs.getString("ipstr","");


                    Log.d("ipStr",ipStr);
                    sqlDBname = prefs.getString("sqldbname", "");
                    Log.d("sqldbname",sqlDBname);
                    sqlUserName = prefs.getString("sqlusername", "");
                    Log.d("sqlusername",sqlUserName);
                    sqlPassword = prefs.getString("sqlpassword", "");
                    // Loads the jTDS driver class so that DriverManager can resolve the jdbc:jtds
                    // URL built below.
                    Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
                    String instanceName = "";
                    // Text after the last backslash in the stored address becomes the "instance"
                    // property, and a full IP address is the text before it.
                    int nIndex = ipStr.lastIndexOf("\\");
                    if (nIndex != -1)
                        instanceName = ipStr.substring(nIndex + 1);
                    // fewer than three dots: not a full IP address, use the configured one
                    int countDots = ipStr.length() - ipStr.replace(".", "").length();
                    // For example, "myserver\\INST" has no dots, so it connects to Settings.strIP
                    // with instance INST, while "a.b.c.d" with three dots is used as the host
                    // itself.
                    if( countDots < 3 ) {
                        if( instanceName.isEmpty() ) {
                            ipStr = "jdbc:jtds:sqlserver://" + Settings.strIP + ":1433;DatabaseName=" + sqlDBname + ";user=" + sqlUserName + ";password=" + sqlPassword;
                        } else {
                            ipStr = "jdbc:jtds:sqlserver://" + Settings.strIP + ":1433;DatabaseName=" + sqlDBname + ";instance=" + instanceName + ";user=" + sqlUserName + ";password=" + sqlPassword;
                        }
                    } else {
                        if( instanceName.isEmpty() ) {
                            ipStr = "jdbc:jtds:sqlserver://" + ipStr + ":1433;DatabaseName=" + sqlDBname + ";user=" + sqlUserName + ";password=" + sqlPassword;
                        } else {
                            // The host is the stored text up to the last backslash:
                            // "a.b.c.d\\INST" becomes host "a.b.c.d" and instance "INST".
                            ipStr = "jdbc:jtds:sqlserver://" + ipStr.substring(0, nIndex) + ":1433;DatabaseName=" + sqlDBname + ";instance=" + instanceName + ";user=" + sqlUserName + ";password=" + sqlPassword;
                        }
                    }

                    conn = DriverManager.getConnection(ipStr);

                } catch (Exception ex) {
                    // Any setup or connection failure leaves conn null, which is reported below
                    // with an empty error text.
                    ex.printStackTrace();
                }

                // Stays true when the query returns no rows, so a missing user or terminal record
                // does not block the table queries.
                boolean withTables = true;
                if( conn == null)
                {
                    Message msg = new Message();
                    msg.arg1 = -1;
                    msg.obj = "";
                    handler.sendMessage(msg);
                    return;
                }else {
                    try{
                        Log.d("Task", "here " );
                        // Looks up the WithTable option of the terminal named by
                        // Settings.strDeviceID for the user whose Number equals userID. When there
                        // are several rows, the last one read decides.
                        String strSelect = "SELECT PT.WithTable FROM mnrUsers as Us inner join mnrPOSUserOption as PUS on PUS.UserID=Us.ID " +
                                "inner join mnrPOSStationUser as SU on PUS.ID=SU.UserOptionID " +
                                "inner join mnrPOSTerminal as PT on PT.StationID = SU.StationID " +
                                "where PT.Name = ? and Us.Number= ?";
                        PreparedStatement stmt = conn.prepareStatement(strSelect);
                        stmt.setString(1, Settings.strDeviceID);
                        stmt.setString(2, userID);
                        ResultSet rs = stmt.executeQuery();
                        while (rs.next()) {
                            withTables = rs.getInt("WithTable") != 0;
                        }
                        if( !withTables){
                            Message msg = new Message();
                            msg.arg1 = -1;
                            msg.obj = "error getting table";
                            handler.sendMessage(msg);
                            return;
                        }

                        String strTables = "";

                        // Each Flag=0 table in this hall's sector adds a token "number|0", which
                        // updateTables shows in red.
                        strSelect = "SELECT PT.[Number] FROM mnrPOSTable PT inner join mnrPOSSector PS on PT.SectorID = PS.ID where PT.Flag=0 and PS.Number = ?";
                        stmt = conn.prepareStatement(strSelect);
                        stmt.setString(1, hallID);
                        rs = stmt.executeQuery();
                        while (rs.next()) {
                            String strtemp = rs.getInt("Number")+"|0";

                            strTables += "\t"+strtemp;
                        }

                        // Filled in parallel: index i holds the ID used for the bill lookup, and
                        // index i of listBillNo holds the table number used as the token key.
                        ArrayList<String> listExcept = new ArrayList<String>();
                        ArrayList<String> listBillNo = new ArrayList<String>();
                        strSelect = "SELECT PT.ID , PT.[Number] FROM mnrPOSTable PT inner join mnrPOSSector PS on PT.SectorID = PS.ID where PT.Flag=1 and PS.Number = ?";
                        stmt = conn.prepareStatement(strSelect);
                        stmt.setString(1, hallID);
                        rs = stmt.executeQuery();
                        while (rs.next()) {
                            String strtemp = rs.getInt("Number")+"";
                            listBillNo.add(strtemp);
                            strtemp = rs.getString("ID");
                            listExcept.add(strtemp);
                        }


                        for( int nI=0;nI < listExcept.size();nI++ ){


                                // Takes the mnrPOSBillTable row with the highest Number for this
                                // table and returns the Number of its parent bill.
                                String strQuery = "select PB.Number from mnrPOSBill PB  inner join (select top 1 * from mnrPOSBillTable where TableID = ?" +
                                        " order by Number desc ) PBT on PB.ID = PBT.ParentID";
                                stmt = conn.prepareStatement(strQuery);
                                stmt.setString(1, listExcept.get(nI));
                                rs = stmt.executeQuery();
                                while (rs.next()) {
                                    // For example, table number 7 with bill number 123 adds
                                    // "7|123", which updateTables shows as an order line.
                                    String strtemp = listBillNo.get(nI) + "|" + rs.getInt("Number");
                                    strTables += "\t" + strtemp;
                                }

                        }
                        // With no Flag=0 tables and no bills found, the string stays empty and is
                        // reported as an error instead of an empty refresh.
                        if( !strTables.isEmpty()){
                            Message msg = new Message();
                            msg.arg1 = 1;
                            msg.obj = strTables;
                            handler.sendMessage(msg);
                        }else{
                            Message msg = new Message();
                            msg.arg1 = -1;
                            msg.obj = "error getting table";
                            handler.sendMessage(msg);
                        }
                    } catch(Exception ex){

                        // A failed query is reported with the exception message as obj, and the
                        // handler shows it in a toast.
                        Message msg = new Message();
                        msg.arg1 = -1;
                        msg.obj = ex.getMessage();
                        handler.sendMessage(msg);
                        ex.printStackTrace();
                    } finally {
                        // Closing the connection closes its statements and result sets.
                        conn.close();
                    }

                }
            } catch( Exception ex)  {
                // Also catches failures outside the query block, such as an exception thrown while
                // closing the connection.
                Message msg = new Message();
                msg.arg1 = -1;
                msg.obj = ex.getMessage();
                handler.sendMessage(msg);
                ex.printStackTrace();
            }




        }
    }
    /**
     * Posts an empty message so that Progresshandler builds the dialog on its own looper thread.
     */
    class Progress implements Runnable {
        @Override
        public void run() {
            Message msg = new Message();

            Progresshandler.sendMessage(msg);

        }
    }
    /**
     * Like handler, this is bound to the looper of the thread that creates the fragment.
     */
    Handler Progresshandler = new android.os.Handler( new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Each message creates a new dialog and overwrites pDialog, so only the latest dialog
            // is still referenced.
            pDialog = new ProgressDialog(getActivity());

            // Together with setCancelable(false), the dialog stays up until code dismisses it
            // through pDialog.
            pDialog.setCanceledOnTouchOutside(false);//to prevent the user from cancelling the dialog by clicking outside the dialog's area
            pDialog.setCancelable(false);
            pDialog.setTitle(getResources().getText(R.string.receiving));
            pDialog.setMessage(getResources().getString(R.string.wait_table));
            pDialog.show();

            return false;
        }
    });
    /**
     * Holds the dialog shown by Progresshandler, or null before any message is handled.
     */
    public ProgressDialog pDialog;

    /**
     * Thread that opens a connection with the same URL rules as Task and stores it in conn. It
     * runs no queries and sends no messages.
     */
    public class Dummy extends Thread {
        /**
         * Volatile so that another thread reading the field sees the connection once run has
         * assigned it.
         */
        private volatile Connection conn = null;

        @Override
        public void run() {
            try {
                String ipStr;
                String sqlDBname;
                String sqlUserName;
                String sqlPassword;
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                ipStr = prefs.getString("ipstr","");


                Log.d("ipStr",ipStr);
                sqlDBname = prefs.getString("sqldbname", "");
                Log.d("sqldbname",sqlDBname);
                sqlUserName = prefs.getString("sqlusername", "");
                Log.d("sqlusername",sqlUserName);
                sqlPassword = prefs.getString("sqlpassword", "");
                Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
                String instanceName = "";
                int nIndex = ipStr.lastIndexOf("\\");
                if (nIndex != -1)
                    instanceName = ipStr.substring(nIndex + 1);
                // fewer than three dots: not a full IP address, use the configured one
                int countDots = ipStr.length() - ipStr.replace(".", "").length();
                if( countDots < 3 ) {
                    if( instanceName.isEmpty() ) {
                        ipStr = "jdbc:jtds:sqlserver://" + Settings.strIP + ":1433;DatabaseName=" + sqlDBname + ";user=" + sqlUserName + ";password=" + sqlPassword;
                    } else {
                        ipStr = "jdbc:jtds:sqlserver://" + Settings.strIP + ":1433;DatabaseName=" + sqlDBname + ";instance=" + instanceName + ";user=" + sqlUserName + ";password=" + sqlPassword;
                    }
                } else {
                    if( instanceName.isEmpty() ) {
                        ipStr = "jdbc:jtds:sqlserver://" + ipStr + ":1433;DatabaseName=" + sqlDBname + ";user=" + sqlUserName + ";password=" + sqlPassword;
                    } else {
                        ipStr = "jdbc:jtds:sqlserver://" + ipStr.substring(0, nIndex) + ":1433;DatabaseName=" + sqlDBname + ";instance=" + instanceName + ";user=" + sqlUserName + ";password=" + sqlPassword;
                    }
                }

                // On failure conn stays null and the exception is only printed.
                conn = DriverManager.getConnection(ipStr);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
