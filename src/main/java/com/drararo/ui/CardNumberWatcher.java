/*
 * Groups the card number field into blocks of four digits separated by spaces and keeps the cursor
 * beside what was just typed. beforeTextChanged records the old length and the spaces ahead of the
 * edit. onTextChanged copies the new text and decides whether to regroup. afterTextChanged
 * rebuilds the text and writes it back with the moved cursor.
 */
package com.drararo.ui;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

class CardNumberWatcher implements TextWatcher
{
	  int lastLength;
	  int newLength;
	  /**
	   * Set by onTextChanged when a regroup is due. setText inside afterTextChanged re-enters this
	   * watcher while the flag is still true, so the nested onTextChanged clears it and the nested
	   * afterTextChanged does nothing.
	   */
	  boolean pendingFormat;
	 
	  int cursor;
	  private StringBuffer digits;
	  int spaceCount;
	  @Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	    this.newLength = s.toString().length();
	    this.digits.append(s.toString());
	    if ((this.newLength != this.lastLength) && (this.newLength > 3) && (!(this.pendingFormat)))
	      this.pendingFormat = true;
	    else
	      this.pendingFormat = false;

	  }

	  @Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	    // Counts the spaces before the edit, so the cursor can be moved by however many new spaces
	    // the regrouping adds before it.
	    this.lastLength = s.length();
	    if (this.digits.length() > 0)
	      this.digits.delete(0, this.digits.length());
	    this.spaceCount = 0;
	    for (int index = 0; index < start; ++index)
	      if (s.charAt(index) == ' ')
	        ++this.spaceCount;
	  }

	  @Override
	public void afterTextChanged(Editable s)
	{
	    if (this.pendingFormat)
	    {
	      this.cursor = CardNumberWatcher.this.owner.cardNumberEdit.getSelectionEnd();
	     
	      // strip all existing spaces
	      int index = 0;
	      while (index < this.digits.length()) {
	        if (this.digits.charAt(index) == ' ')
	          this.digits.deleteCharAt(index);
	        else {
	          ++index;
	        }

	      }

	      // regroup the digits in blocks of four, counting the spaces that land before the cursor
	      int newSpaceCount = 0;
	      // Spaces go at indexes 4, 9, 14 and 19 of the growing buffer. For 16 digits this gives
	      // 6222 0000 0000 0000, which is 19 characters, so index 19 is never reached.
	      for (int i = 0; i < this.digits.length(); ++i)
	      {
	        if ((i == 4) || (i == 9) || (i == 14) || (i == 19)) {
	          this.digits.insert(i, ' ');
	          // Typing a fifth digit after 6222 gives cursor 5 and spaceCount 0. The space at 4
	          // lies before 5, so the cursor moves to 6 in 6222 0.
	          if (i < this.cursor - this.spaceCount + newSpaceCount)
	            ++newSpaceCount;
	        }
	      }
	      if (newSpaceCount > this.spaceCount)
	        this.cursor += (newSpaceCount - this.spaceCount);
	      String text = this.digits.toString();
	      if (this.cursor > text.length())
	        this.cursor = text.length(); else if (this.cursor < 0)
	      
	        this.cursor = 0;
	      CardNumberWatcher.this.owner.cardNumberEdit.setText(text);

	      Selection.setSelection(CardNumberWatcher.this.owner.cardNumberEdit.getText(), this.cursor);
	      this.pendingFormat = false;
	    }
  }
	  
	  CardNumberWatcher(CardPayView owner)
	  {
		  this.owner=owner;
		this.lastLength = 0;
	    this.newLength = 0;
	    this.pendingFormat = false;
	    this.cursor = 0;
	    this.digits = new StringBuffer();
	    this.spaceCount = 0;
	  }
	  
	  final CardPayView owner;
	
}
