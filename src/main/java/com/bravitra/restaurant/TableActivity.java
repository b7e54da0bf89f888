/*
 * Builds the tables screen from hall.xml. It reads the "halls" extra, parses the hall file and
 * adds one action-bar tab for each Hall element whose ID is in that list, or for every Hall when
 * the extra is null or empty. Each tab's HallTabListener keeps one TableFramgment per hall in
 * table_container, tagged with the hall ID, so that switching tabs detaches and reattaches the
 * same fragment instead of building a new one. Any exception while reading the file is shown in a
 * long toast.
 */
package com.bravitra.restaurant;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.widget.Toast;

import java.io.FileReader;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The tables screen: an action-bar tab per hall that the user serves, each showing that hall's
 * TableFramgment, tagged with the hall ID. With no halls given (the demo), every hall of hall.xml
 * has its tab.
 */
public class TableActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_table);
		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// The extra holds hall IDs joined by "|". For example, "1|2" becomes ["1", "2"]. split
		// takes a regex, so the bar has to be escaped.
		String halls = getIntent().getStringExtra("halls");
		List<String> hallIDs = Arrays.asList(halls == null ? new String[0] : halls.split("\\|"));
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new FileReader(PasswordActivity.hallPath)));
			// Normalising merges adjacent text nodes, so getTextContent below returns each ID and
			// NAME whole.
			doc.getDocumentElement().normalize();
			NodeList nodes = doc.getElementsByTagName("Hall");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element hall = (Element) nodes.item(i);
				// If a Hall has no ID element, item(0) is null. The exception this throws ends the
				// loop in the catch below, so halls after it get no tab.
				String hallID = hall.getElementsByTagName("ID").item(0).getTextContent();
				if (halls == null || halls.isEmpty() || hallIDs.contains(hallID)) {
					String name = hall.getElementsByTagName("NAME").item(0).getTextContent();
					// According to ActionBar, the first tab added becomes the selected one. That
					// selection calls onTabSelected and shows its hall at once.
					actionBar.addTab(actionBar.newTab().setText(name).setTabListener(new HallTabListener(hallID)));
				}
			}
		} catch (Exception ex) {
			// The path and the exception message are joined with no separator between them.
			Toast.makeText(getApplicationContext(), "Exception in XML :" + PasswordActivity.hallPath + ex.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	class HallTabListener implements ActionBar.TabListener {
		String hallID;

		HallTabListener(String hallID) {
			this.hallID = hallID;
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			// The hall ID is the fragment tag. This lookup finds the fragment added the first time
			// this tab was selected.
			Fragment fragment = getFragmentManager().findFragmentByTag(hallID);
			// On the first selection a new fragment is added under the tag. Later selections
			// reattach the existing one.
			if (fragment == null)
				ft.add(R.id.table_container, new TableFramgment(), hallID);
			else
				ft.attach(fragment);
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			Fragment fragment = getFragmentManager().findFragmentByTag(hallID);
			// Detaching leaves the fragment in the manager, so the next onTabSelected finds it
			// again by its tag.
			if (fragment != null)
				ft.detach(fragment);
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	}
}
