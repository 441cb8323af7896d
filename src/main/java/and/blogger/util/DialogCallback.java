/*
 * Callback for a dialog's positive, negative and neutral button clicks and its cancellation.
 */
package and.blogger.util;

import android.content.DialogInterface;

public interface DialogCallback
{
	void onPositiveButtonClick(DialogInterface dlg);
	void onNegativeButtonClick(DialogInterface dlg);
	void onNeutralButtonClick(DialogInterface dlg);
	void onDialogCancel(DialogInterface dlg);
}
