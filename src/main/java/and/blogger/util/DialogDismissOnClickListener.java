/*
 * Click listener that closes the dialog whichever button was pressed.
 */
package and.blogger.util;

import android.content.DialogInterface;

public class DialogDismissOnClickListener implements DialogInterface.OnClickListener
{
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
