/*
 * Manages user-defined macros, each a named MacroButton holding an ordered list of MacroCode
 * steps, stored and loaded through AdapterXML. Each edit builds a new macro list with the change,
 * writes it with writeMacro, and reloads macroButtons, so the field follows what was stored.
 * listItems holds the displayed names in the same order as macroButtons, so one list position
 * indexes both. onListItemClick loads the tapped macro's codes into macroCodes before macroDialog
 * reads them. onClickSave rebuilds the MACRO-type remote pages from the macro names.
 */
package com.belvevia.universalremotecontrol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belvevia.universalremotecontrol.data.Column;
import com.belvevia.universalremotecontrol.data.MacroButton;
import com.belvevia.universalremotecontrol.data.MacroCode;
import com.belvevia.universalremotecontrol.data.Page;
import com.belvevia.universalremotecontrol.data.Row;
import com.belvevia.universalremotecontrol.enums.RemoteCellType;
import com.belvevia.universalremotecontrol.enums.RemoteCommandType;
import com.belvevia.universalremotecontrol.enums.RemoteCompany;

import java.util.ArrayList;

public class Macro extends ListActivity{
	
	/**
	 * Names shown in the list; adds and deletes change it at the same index as macroButtons to
	 * keep the two aligned.
	 */
	ArrayList<String> listItems=new ArrayList<String>();
	AdapterXML inp;
	ArrayList<MacroButton> macroButtons=new ArrayList<MacroButton>();
	/**
	 * Codes of the macro last tapped in the list; macroDialog reads the step at index currButton
	 * from here.
	 */
	ArrayList<MacroCode> macroCodes=new ArrayList<MacroCode>();
	ArrayList<Page> userPages=new ArrayList<Page>();
	/**
	 * Set by macroDialog for its nested listeners: whichMacro indexes macroButtons, currButton
	 * indexes that macro's codes, and currPage indexes userPages.
	 */
	int whichMacro, currButton, currPage;
	private Context cxt;

	/**
	 * Shows a name dialog; OK appends a macro with that name and no codes to the end of the stored
	 * list, so its new list position equals its index in macroButtons.
	 */
	public void onClickAdd(View v) {//add button
		final Dialog input= new Dialog(this.cxt);
		input.setContentView(R.layout.dialog_input);
		
		Button dialogButtonOk = (Button) input.findViewById(R.id.inputOK);
		final TextView inputText = (TextView) input.findViewById(R.id.inputText);
		// if button is clicked, add a macro with the entered name and close the dialog
		dialogButtonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // The list is read fresh from storage and the new macro is appended to it before
				 // writing.
				 ArrayList<MacroButton> macro=inp.getMacro(cxt);
				 MacroButton newMacro=new MacroButton();
				 newMacro.setName(inputText.getText().toString());
				 macro.add(newMacro);
				 inp.writeMacro(cxt, macro);
				 macroButtons=inp.getMacro(cxt);
				 listItems.add(inputText.getText().toString());
				 setListAdapter(new ArrayAdapter<String>(Macro.this, android.R.layout.simple_list_item_1, listItems));				 
				input.dismiss();
			}
		});
		Button dialogButtonCancel = (Button) input.findViewById(R.id.inputCancel);
		// if button is clicked, close the custom dialog
		dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				input.dismiss();
			}
		});
		input.show();
		
	}
	
	/**
	 * Replaces every MACRO-type page with freshly built pages of 15 cells, filled in order with
	 * macro names. With 16 macros, 16/15+1 gives 2 pages: the first 16 cells are named and the
	 * other 14 are blank.
	 */
	public void onClickSave(View v) {
		userPages=inp.getUserPages(cxt);
		ArrayList<Page> newPages=new ArrayList<Page>();
		newPages.addAll(userPages);
		int numMacroPages;
		// Removing at i shifts the next page into slot i, so i is stepped back to check that page
		// too.
		for(int i=0;i<newPages.size();i++){
			if(newPages.get(i).getServiceType()==RemoteCommandType.MACRO){
				newPages.remove(i);
				i--;
			}
		}
		macroButtons=inp.getMacro(cxt);
		int numMacros=macroButtons.size();
		// Integer division always adds one page, so 15 macros give 2 pages and 0 macros give one
		// blank page.
		numMacroPages=numMacros/15+1;
		// The macro index is not reset per page, so cell (page k, row p, column j) gets macro
		// k*15+p*3+j.
		int i=0;
		for(int k=0;k<numMacroPages;k++){
			Page macroPages=new Page();
			macroPages.setName("Macro Page "+Integer.toString(k+1));
			macroPages.setCompany(RemoteCompany.BELVEVIA);
			macroPages.setIp("");
			macroPages.setLogin("");
			macroPages.setPassword("");
			macroPages.setPort("");
			macroPages.setPref("");
			macroPages.setServiceType(RemoteCommandType.MACRO);
			macroPages.setSuf("");
			// 5 rows of 3 columns give the 15 cells per page used as the divisor above.
			for(int p=0;p<5;p++){
				Row newRow=new Row();
				for(int j=0;j<3;j++){
					Column newColumn=new Column();
					// Macro cells carry only a name and the MACRO type, with an empty code; the
					// name is what ties a cell to a macro.
					newColumn.setCode("");
					newColumn.setType(RemoteCellType.MACRO);
					newRow.addColumn(newColumn);
					if(i<numMacros)newColumn.setName(macroButtons.get(i).getName());
					else newColumn.setName("");
					i++;
				}
				macroPages.addRow(newRow);
			}
			newPages.add(macroPages);
		}
		// Non-macro pages keep their order, and the regenerated macro pages are written after
		// them.
		inp.writeXml(cxt, newPages);
	}		
	
	/**
	 * cxt is set before AdapterXML is used, because the handlers below pass it to every read and
	 * write.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.macro_layout);
		cxt=this;
		inp=new AdapterXML();
		macroButtons=inp.getMacro(cxt);
		for(int p=0;p<macroButtons.size();p++){
			MacroButton macroButton=macroButtons.get(p);
			listItems.add(macroButton.getName());
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listItems));
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.macro_menu, menu);
		return true;
	}
	
	/**
	 * Lists the tapped macro's steps as "page:\n-button: name"; tapping a step opens macroDialog,
	 * Delete removes the macro, Ok only closes, and Add appends a step for a chosen page.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {//show list of codes of button.
		final int pos=position;	
		macroCodes=macroButtons.get(position).getMacroCodes();		
		AlertDialog.Builder mb= new AlertDialog.Builder(this);
		ArrayAdapter<String> madapter= new ArrayAdapter<String> (this, android.R.layout.select_dialog_item);
		for(int i=0;i<macroCodes.size();i++){
			MacroCode macroCode=macroCodes.get(i);
			madapter.add(macroCode.getPage()+ ":\n-button: "+macroCode.getName());
		}
		mb.setTitle(macroButtons.get(position).getName()).setAdapter(madapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				macroDialog(which, pos);
			}
		}).setNegativeButton("Delete", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {//delete button
				// Builds the list from the cached macroButtons without index pos, then removes the
				// same index from listItems so positions stay aligned.
				ArrayList<MacroButton> macro=new ArrayList<MacroButton>();
				for(int j=0;j<macroButtons.size();j++){
					if(j!=pos)macro.add(macroButtons.get(j));
				}
				inp.writeMacro(cxt, macro);
				macroButtons=inp.getMacro(cxt);
				listItems.remove(pos);
				setListAdapter(new ArrayAdapter<String>(Macro.this, android.R.layout.simple_list_item_1, listItems));				 
			}
		}).setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).setPositiveButton("Add", new DialogInterface.OnClickListener() {
			// Offers the user pages by name; the chosen page supplies the new step's connection
			// fields, while its code stays empty and its name is "None" until a button is picked
			// in macroDialog.
			public void onClick(DialogInterface dialog, int which) {
				AlertDialog.Builder mb= new AlertDialog.Builder(Macro.this);
				final ArrayAdapter<String> madapter= new ArrayAdapter<String> (Macro.this, android.R.layout.select_dialog_item);
				userPages=inp.getUserPages(cxt);
				for(int p=0;p<userPages.size();p++){
					Page page=userPages.get(p);
					madapter.add(page.getName());
				}				
				// Adapter items follow the order of userPages, so the tapped index picks the
				// matching Page.
				mb.setTitle(macroButtons.get(pos).getName()).setAdapter(madapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MacroCode macroCod=new MacroCode();
						Page page=userPages.get(which);
						macroCod.setCode("");
						macroCod.setCompany(page.getCompany());
						macroCod.setIp(page.getIp());
						macroCod.setLogin(page.getLogin());
						macroCod.setName("None");
						macroCod.setPage(madapter.getItem(which));
						macroCod.setPassword(page.getPassword());
						macroCod.setPort(page.getPort());
						macroCod.setPref(page.getPref());
						macroCod.setServiceType(page.getServiceType());
						macroCod.setSuf(page.getSuf());						
						// A new MacroButton with the same name replaces the one at pos: it copies
						// the existing steps, then adds the new step at the end. Other macros are
						// kept as they are.
						MacroButton macroButt=new MacroButton();
						macroButt.setName(macroButtons.get(pos).getName());
						ArrayList<MacroButton> macro=new ArrayList<MacroButton>();
						for(int i=0;i<macroButtons.size();i++){
							if(i==pos){
								for(int j=0;j<macroButtons.get(i).getMacroCodes().size();j++){
									macroButt.addMacroCode(macroButtons.get(i).getMacroCode(j));								
								}
								macroButt.addMacroCode(macroCod);
								macro.add(macroButt);
							}
							else macro.add(macroButtons.get(i));
						}
						inp.writeMacro(cxt, macro);
						macroButtons=inp.getMacro(cxt);
					}
				});
				
				AlertDialog malert=mb.create();
				malert.show();
			}
		});
		AlertDialog malert=mb.create();
		malert.show();
		
	}
		
		
	/**
	 * Back closes the activity; home is consumed without action; other items go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		int id = item.getItemId();
		switch (id) {
		case R.id.m_menu_back:
			finish();
		    break;
		case android.R.id.home:
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}	

	
	/**
	 * Shows one step of macro pos; whichButton is the step's index in macroCodes. Both are stored
	 * in fields because the nested listeners run later.
	 */
	protected void macroDialog(final int whichButton, int pos) {//show dialog for specific code.
		this.whichMacro=pos;
		this.currButton=whichButton;
		final Dialog stepDialog= new Dialog(this.cxt);
		stepDialog.setContentView(R.layout.dialog_set_macro);
		final MacroCode macroCode=macroCodes.get(currButton);
		stepDialog.setTitle(macroCode.getPage());
		// Pages are reloaded so the button picker reflects the stored layout.
		userPages=inp.getUserPages(this.cxt);
		Button codeButton = (Button) stepDialog.findViewById(R.id.codeButton);
		codeButton.setText(macroCode.getName());
		codeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				 
				AlertDialog.Builder mb= new AlertDialog.Builder(Macro.this);
				final ArrayAdapter<String> madapter= new ArrayAdapter<String> (Macro.this, android.R.layout.select_dialog_item);
				final ArrayList<String> codesMacro=new ArrayList<String>();
				// Flattens each page whose name equals the step's page, row by row, into two
				// parallel lists: names for display and codes. On a 5x3 page, row 1 column 2 lands
				// at index 1*3+2 = 5 in both lists.
				for(int p=0;p<userPages.size();p++){
					Page page=userPages.get(p);
					if(page.getName().equals(macroCode.getPage())){
						currPage=p;
						for(int r=0;r<page.getRows().size();r++){
							for(int c=0;c<page.getRow(r).getColumns().size();c++){
								madapter.add(page.getRow(r).getColumn(c).getName());
								codesMacro.add(page.getRow(r).getColumn(c).getCode());
							}
						}
					}
				}
				mb.setTitle(macroCode.getPage()).setAdapter(madapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichCode) {
						MacroCode macroCod=new MacroCode();
						// The replacement step takes the button's code and name from the tapped
						// index and the connection fields from the matched page.
						Page page=userPages.get(currPage);
						macroCod.setCode(codesMacro.get(whichCode));
						macroCod.setCompany(page.getCompany());
						macroCod.setIp(page.getIp());
						macroCod.setLogin(page.getLogin());
						macroCod.setName(madapter.getItem(whichCode));
						macroCod.setPage(page.getName());
						macroCod.setPassword(page.getPassword());
						macroCod.setPort(page.getPort());
						macroCod.setPref(page.getPref());
						macroCod.setServiceType(page.getServiceType());
						macroCod.setSuf(page.getSuf());
						MacroButton macroButt=new MacroButton();
						macroButt.setName(macroButtons.get(whichMacro).getName());
						ArrayList<MacroButton> macro=new ArrayList<MacroButton>();
						// Rebuilds the macro list, putting the new step in place of index
						// currButton and keeping the macro's other steps in order.
						for(int i=0;i<macroButtons.size();i++){
							if(i==whichMacro){
								for(int j=0;j<macroButtons.get(i).getMacroCodes().size();j++){
									if(j==currButton)macroButt.addMacroCode(macroCod);
									else macroButt.addMacroCode(macroButtons.get(i).getMacroCode(j));								
								}
								macro.add(macroButt);
							}
							else macro.add(macroButtons.get(i));
						}
						inp.writeMacro(cxt, macro);
						macroButtons=inp.getMacro(cxt);
						stepDialog.dismiss();
					}
				});				
				AlertDialog malert=mb.create();
				malert.show();			
			}
		});
		
		// OK only closes the dialog; changes are saved when they are made.
		Button dialogButtonOk = (Button) stepDialog.findViewById(R.id.dialogButtonOK);
		dialogButtonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stepDialog.dismiss();
			}
		});
		
		Button dialogButtonMinus = (Button) stepDialog.findViewById(R.id.dialogButtonMinus);
		// if button is clicked, remove this code from the macro
		dialogButtonMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rebuilds macro whichMacro without the step at currButton, then writes and
				// reloads the list.
				ArrayList<MacroButton> macro=new ArrayList<MacroButton>();
				MacroButton macroButt=new MacroButton();
				macroButt.setName(macroButtons.get(whichMacro).getName());
				for(int i=0;i<macroButtons.size();i++){
					if(i==whichMacro){
						for(int j=0;j<macroButtons.get(i).getMacroCodes().size();j++){
							if(j!=currButton)macroButt.addMacroCode(macroButtons.get(i).getMacroCode(j));								
						}
						macro.add(macroButt);
					}
					else macro.add(macroButtons.get(i));
				}
				inp.writeMacro(cxt, macro);
				macroButtons=inp.getMacro(cxt);
				stepDialog.dismiss();
			}
		});
		stepDialog.show();
	}
	
}
