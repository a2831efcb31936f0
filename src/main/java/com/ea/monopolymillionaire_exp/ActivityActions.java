/*
 * Builds and shows alert dialogs whose title, button captions and message text come from string
 * resources, and routes each button press or cancel to an observer as an integer action ID. The
 * constructor stores its context in a static field that every static helper reads, so a
 * constructor call must come before getDefaultAlertTitle, getString and the text helpers. Message
 * templates are filled by replacing $1 and $2 tokens with megabyte figures, several of which are
 * read by casting that context to MonopolyMillionaire.
 */
package com.ea.monopolymillionaire_exp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ActivityActions
{
	/**
	 * Dialog layouts; the button captions for each are chosen by getPositiveButtonText and
	 * getNegativeButtonText.
	 */
	static final public int	ALERT_MODE_OK				= 4096;
	static final public int	ALERT_MODE_YES_NO			= 4097;
	static final public int	ALERT_MODE_OK_CANCEL		= 4098;
	static final public int	ALERT_MODE_YES_NO_CANCEL	= 4099;

	// general purpose action ID's
	static final public int	CONFIRM_DOWNLOAD_OBB_ACT	= 0x0100;
	static final public int	CANCEL_DOWNLOAD_OBB_ACT		= 0x0101;
	static final public int	CONFIRM_TERMINATE_OBB_ACT	= 0x0102;
	static final public int	CANCEL_TERMINATE_OBB_ACT	= 0x0103;
	static final public int	CONFIRM_WIFI_SETTINGS_ACT	= 0x0104;
	static final public int	CANCEL_WIFI_SETTINGS_ACT	= 0x0105;

	/**
	 * Message selectors handled by getAlertText. They share numeric values with the action IDs,
	 * but they are only compared there and are never passed to the observer.
	 */
	static final public int	QUERY_DOWNLOAD_OBB_STR_ID	= 0x0100;
	static final public int	QUERY_TERMINATE_OBB_STR_ID	= 0x0101;
	static final public int	QUERY_WIFI_SETTINGS_STR_ID	= 0x0102;
	static final public int	QUERY_NOT_ENOUGH_SPACE_STR_ID	= 0x0103;

	
	/**
	 * Per-instance receiver of chosen actions; when it is null, presses just dismiss the dialog.
	 */
	private IActionsObserver m_Observer	= null;
	/**
	 * Static, so the context of the most recently constructed instance is the one that every
	 * static method and every instance uses.
	 */
	private static Context m_Context= null;
	/**
	 * Cached title, computed on first use and then reused even if a later instance brings a
	 * different context.
	 */
	private static String m_Title = null;
	
	/**
	 * Receives the action ID bound to whichever button was pressed, or to the cancel path.
	 */
	static public interface IActionsObserver
	{
		void handleAction(int nAction);
	}

	public ActivityActions(Context context, IActionsObserver observer)
	{
		m_Observer = observer;
		m_Context  = context;
	}
	
	static public String getDefaultAlertTitle()
	{
		// Looks up the application label once. If the package lookup fails or returns no info, the
		// fixed fallback label is cached instead.
		if(m_Title == null)
		{
			try
			{
				String pkgName = m_Context.getPackageName();
				ApplicationInfo info = m_Context.getPackageManager().getApplicationInfo(pkgName, 0);
				m_Title = (String) (info != null ? m_Context.getPackageManager().getApplicationLabel(info) : "Monopoly Millionaire");
			}
			catch (PackageManager.NameNotFoundException ex)
			{
				m_Title = "Monopoly Millionaire";
			}
		}

		return m_Title;
	}

	/**
	 * Resolves a resource ID through the static context, which is null until an instance has been
	 * constructed.
	 */
	public static String getString(int stringID)
	{
		return m_Context.getString(stringID);
	}
	
	static public String getPositiveButtonText(int alertMode)
	{
		// Unknown modes match no case and return the placeholder "<>".
		String text = "<>";

		switch (alertMode)
		{
		case ALERT_MODE_OK:
			text = getString(R.string.gpe_alert_button_ok);
			break;
		case ALERT_MODE_OK_CANCEL:
			text = getString(R.string.gpe_alert_button_ok);
			break;
		case ALERT_MODE_YES_NO:
			text = getString(R.string.gpe_alert_button_yes);
			break;
		case ALERT_MODE_YES_NO_CANCEL:
			text = getString(R.string.gpe_alert_button_yes);
			break;
		}

		return text;
	}

	static public String getNegativeButtonText(int alertMode)
	{
		String text = "<>";

		switch (alertMode)
		{
		// OK mode has a single OK caption for both sides, so the negative caption repeats it.
		case ALERT_MODE_OK:
			text = getString(R.string.gpe_alert_button_ok);
			break;
		case ALERT_MODE_OK_CANCEL:
			text = getString(R.string.gpe_alert_button_cancel);
			break;
		case ALERT_MODE_YES_NO:
			text = getString(R.string.gpe_alert_button_no);
			break;
		case ALERT_MODE_YES_NO_CANCEL:
			text = getString(R.string.gpe_alert_button_no);
			break;
		}

		return text;
	}

	/**
	 * Maps a message selector to resource text with its tokens filled in; unknown selectors yield
	 * "Unknown text". For example, with 120 MB free and 300 MB needed, the not-enough-space
	 * template gets 120 in place of $1 and 300 in place of $2.
	 */
	public String getAlertText(int stringID)
	{
		String text = "Unknown text";
		String token;

		switch (stringID)
		{
			case QUERY_DOWNLOAD_OBB_STR_ID:
				text = getString(R.string.gpe_query_download_obb_str_id);
				// The cast requires the stored context to be a MonopolyMillionaire.
				token = Integer.toString(((MonopolyMillionaire)m_Context).getNeededSpaceMB());
				text = text.replace("$1", token);
				break;
			case QUERY_TERMINATE_OBB_STR_ID:
				text = getString(R.string.gpe_query_terminate_obb_str_id);
				break;
			case QUERY_WIFI_SETTINGS_STR_ID:
				text = getString(R.string.gpe_query_wifi_settings_str_id);
				break;
			case QUERY_NOT_ENOUGH_SPACE_STR_ID:
				text = getString(R.string.gpe_bad_disk_space);
				int availableSpace = ExpansionHelper.getExternalAvailableSpaceInMB();
				int neededSpace = ((MonopolyMillionaire)m_Context).getNeededSpaceMB();
				
				token = Integer.toString(availableSpace);
				text = text.replace("$1", token);
				token = Integer.toString(neededSpace);
				text = text.replace("$2", token);
				break;
		} // switch (stringID)
		
		return text;
	}	
	
	/**
	 * status only chooses the needed figure. When an update is needed, the approximate OBB size is
	 * added to the unpacked size, so 150 + 400 gives 550. Extraction and every other status use
	 * the unpacked size alone.
	 */
	static public String notEnoughSpaceString(int status)
	{
		String text = getString(R.string.gpe_bad_disk_space);
		String token;
		token = Integer.toString(ExpansionHelper.getExternalAvailableSpaceInMB());
		text = text.replace("$1", token);
		
		int neededSpace;
		if(status == ExpansionHelper.EXPHELPER_NEED_UPDATE)
		{
			neededSpace =  ((MonopolyMillionaire)m_Context).getApproxOBBSizeMB();
			neededSpace += ((MonopolyMillionaire)m_Context).getApproxUnpackedSizeMB();
		}
		else if(status == ExpansionHelper.EXPHELPER_NEED_EXTRACT)
		{
			neededSpace = ((MonopolyMillionaire)m_Context).getApproxUnpackedSizeMB();
		}
		else
		{
			neededSpace = ((MonopolyMillionaire)m_Context).getApproxUnpackedSizeMB();
		}
		token = Integer.toString(neededSpace);
		text = text.replace("$2", token);
	
		return text;	
	}
	
	/**
	 * Shared sink for all dialog listeners; it does nothing when there is no observer.
	 */
	protected void doPerformAction(int actionID)
	{
		if (m_Observer != null)
		{
			m_Observer.handleAction(actionID);
		}
	}

	/**
	 * Single-button dialog with ready-made text. The positive button and cancelling both report
	 * oneActionID, so the observer cannot tell them apart.
	 */
	public void createAlertDialog(int alertMode, String text, final int oneActionID)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(m_Context);
		alertDialogBuilder.setTitle(getDefaultAlertTitle());
		alertDialogBuilder.setMessage(text).setCancelable(true)
				.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					final int	actionID	= oneActionID;

					@Override
					public void onCancel(DialogInterface dialog)
					{
						dialog.dismiss();
						doPerformAction(actionID);
					}
				})
				.setPositiveButton(getPositiveButtonText(alertMode), new DialogInterface.OnClickListener()
				{
					final int	actionID	= oneActionID;

					public void onClick(DialogInterface dialog, int id)
					{
						dialog.dismiss();
						doPerformAction(actionID);
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		// show it
		alertDialog.show();
	}
	
	/**
	 * Same as the text overload, but the message comes from getAlertText, so dialogID should be a
	 * QUERY_*_STR_ID selector; any other value shows "Unknown text".
	 */
	public void createAlertDialog(int alertMode, int dialogID, final int oneActionID)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(m_Context);
		alertDialogBuilder.setTitle(getDefaultAlertTitle());
		alertDialogBuilder.setMessage(getAlertText(dialogID)).setCancelable(true)
				.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					final int	actionID	= oneActionID;

					@Override
					public void onCancel(DialogInterface dialog)
					{
						dialog.dismiss();
						doPerformAction(actionID);
					}
				})
				.setPositiveButton(getPositiveButtonText(alertMode), new DialogInterface.OnClickListener()
				{
					final int	actionID	= oneActionID;

					public void onClick(DialogInterface dialog, int id)
					{
						dialog.dismiss();
						doPerformAction(actionID);
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		// show it
		alertDialog.show();
	}

	/**
	 * Two-button dialog. The positive button reports leftActionID, while the negative button and
	 * cancelling both report rightActionID, so dismissing the dialog counts as the negative
	 * choice.
	 */
	public void createAlertDialog(int alertMode, int dialogID, final int leftActionID,
			final int rightActionID)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(m_Context);
		alertDialogBuilder.setTitle(getDefaultAlertTitle());
		alertDialogBuilder.setMessage(getAlertText(dialogID)).setCancelable(true)
				.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					final int	actionID	= rightActionID;

					@Override
					public void onCancel(DialogInterface dialog)
					{
						dialog.dismiss();
						doPerformAction(actionID);
					}
				})
				.setPositiveButton(getPositiveButtonText(alertMode), new DialogInterface.OnClickListener()
				{
					final int	actionID	= leftActionID;

					public void onClick(DialogInterface dialog, int id)
					{
						dialog.dismiss();
						doPerformAction(actionID);
					}
				})
				.setNegativeButton(getNegativeButtonText(alertMode), new DialogInterface.OnClickListener()
				{
					final int	actionID	= rightActionID;

					public void onClick(DialogInterface dialog, int id)
					{
						dialog.dismiss();
						doPerformAction(actionID);
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		// show it
		alertDialog.show();
	}

	/**
	 * Three-button dialog. The neutral button always reads as cancel whatever alertMode is, and
	 * cancelling the dialog reports midActionID, the same as that neutral button.
	 */
	public void createAlertDialog(int alertMode, int dialogId, final int leftActionID,
			final int midActionID, final int rightActionID)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(m_Context);
		alertDialogBuilder.setTitle(getDefaultAlertTitle());
		alertDialogBuilder.setMessage(getAlertText(dialogId)).setCancelable(true)
				.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					final int	actionID	= midActionID;

					@Override
					public void onCancel(DialogInterface dialog)
					{
						dialog.dismiss();
						doPerformAction(actionID);
					}
				})
				.setPositiveButton(getPositiveButtonText(alertMode), new DialogInterface.OnClickListener()
				{
					final int	actionID	= leftActionID;

					public void onClick(DialogInterface dialog, int id)
					{
						dialog.dismiss();
						doPerformAction(actionID);
					}
				})
				.setNeutralButton(getString(R.string.gpe_alert_button_cancel), new DialogInterface.OnClickListener()
				{
					final int	actionID	= midActionID;

					public void onClick(DialogInterface dialog, int id)
					{
						dialog.dismiss();
						doPerformAction(actionID);
					}
				})
				.setNegativeButton(getNegativeButtonText(alertMode), new DialogInterface.OnClickListener()
				{
					final int	actionID	= rightActionID;

					public void onClick(DialogInterface dialog, int id)
					{
						dialog.dismiss();
						doPerformAction(actionID);
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		// show it
		alertDialog.show();
	}
}
