package com.sap.maf.uicontrols.calendar.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.calendar.model.IMAFAppointment;
import com.sap.maf.uicontrols.calendar.model.IMAFCalendarDataProvider;
import com.sap.maf.uicontrols.calendar.util.MAFCalendarHelper;
import com.sap.maf.uicontrols.calendar.util.MAFDateHelper;
import com.sap.maf.uicontrols.view.MAFListView;

import java.util.Calendar;
import java.util.Date;

/**
 * The MAFCalendarListView is providing a calendar view which shows the appointments in a scrollable list.<br>
 * To customize the content of this list view it is possible to register an {@link IMAFCalendarListViewProvider}. The
 * provider will be notified whenever an item or header of the list view should be drawn. The provider can return a
 * customized view item. It is also possible to
 * handle clicks and longclicks on an user selected appointment by registering an
 * {@link IMAFCalendarListViewSelectionListener}.
 */
public class MAFCalendarListView extends LinearLayout implements IMAFCalendarListViewProvider {
	private String flavor = "Default";
	private Context context;
	private boolean showDayHeaders = true;
	private MAFListView listView;
	private MAFCalendarListViewAdapter adapter;
	private Date startDate;
	private Date endDate;
	private static MAFColorPalette cp = MAFColorPalette.getInstance();

	/**
	 * @return whether day headers are shown in the list
	 */
	public boolean doesShowDayHeaders() {
		return showDayHeaders;
	}

	private IMAFCalendarDataProvider dataProvider;
	private IMAFCalendarListViewProvider viewProvider;
	private IMAFCalendarListViewSelectionListener listener;
	/**
	 * Android specific define for a calendar row cell height
	 */
	public static final float RowCellHeight = 48f;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	public MAFCalendarListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param dataProvider
	 *            the data provider to get all the calendar appointment related data.
	 */
	public MAFCalendarListView(Context context, IMAFCalendarDataProvider dataProvider) {
		this(context, dataProvider, null, null);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param dataProvider
	 *            the data provider to get all the calendar appointment related data.
	 * @param flavor
	 *            the flavor to use; defaults to "Default" if not defined (i.e. null)
	 */
	public MAFCalendarListView(Context context, IMAFCalendarDataProvider dataProvider, String flavor) {
		this(context, dataProvider, null, flavor);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param dataProvider
	 *            the data provider to get all the calendar appointment related data.
	 * @param viewProvider
	 *            the view provider for creating the different items (e.g. appointment or header)
	 * @param flavor
	 *            the flavor to use; defaults to "Default" if not defined (i.e. null)
	 */
	public MAFCalendarListView(Context context, IMAFCalendarDataProvider dataProvider, IMAFCalendarListViewProvider viewProvider, String flavor) {
		super(context);
		this.context = context;
		this.dataProvider = dataProvider;
		this.viewProvider = viewProvider;
		if (flavor != null)
			this.flavor = flavor;
		// The fields are assigned before init because init reads flavor and hands dataProvider to
		// the first adapter.
		init();
	}

	private void init() {
		// cp is static, so every instance shares and overwrites the same palette reference.
		cp = MAFColorPalette.getInstance();

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout's children directly to this
		// LinearLayout.
		View layout = inflater.inflate(MAFCalendarHelper.getLayout(context, "maf_calendar_listview"), this);

		listView = (MAFListView)layout.findViewById(MAFCalendarHelper.getId(context, "listview_list"));

		listView.setDrawSelectorOnTop(true);
		listView.setSelector(MAFCalendarHelper.getLayout(context, "maf_calendar_listview_selector2"));

		ListView emptyListView = (ListView)layout.findViewById(MAFCalendarHelper.getId(context, "listview_empty"));
		emptyListView.setItemsCanFocus(false);

		String msg = MAFCalendarHelper.getString(context, "maf_listview_no_appointments");
		if (msg == null) {
			msg = "No appointments"; //$NON-NLS-1$
		}
		emptyListView.setContentDescription(msg);

		// The message sits on the second row with blank rows around it. The array length, eight,
		// sets how many rows the empty view shows.
		String[] msgs = { "", msg, "", "", "", "", "", "" };

		ArrayAdapter emptyAdapter = new ArrayAdapter<String>(context, MAFCalendarHelper.getLayout(context, "maf_calendar_listview_emptycellview"), msgs) { //$NON-NLS-1$
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				v.setBackgroundColor(cp.getCalendarListViewCellBackgroundColor(flavor));

				return v;
			}

			@Override
			public boolean isEnabled(int position) {
				// Placeholder rows are never enabled, so they cannot be clicked or selected.
				return false;
			}
		};
		emptyListView.setAdapter(emptyAdapter);

		// inflate with this as root returns this, so this lookup finds the same view as the one
		// above. The main list shows it whenever its adapter is empty.
		listView.setEmptyView(findViewById(MAFCalendarHelper.getId(context, "listview_empty"))); //$NON-NLS-1$

		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setItemsCanFocus(true);
		listView.setDescendantFocusability(ListView.FOCUS_AFTER_DESCENDANTS);
		listView.setBackgroundColor(cp.getCalendarListViewCellBackgroundColor(flavor));
		listView.setFadeColor(cp.getCalendarListViewFadingColor(flavor));
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Only appointment cells react and other rows are ignored, yet the long press is
				// always consumed.
				if (view instanceof MAFCalendarListCellView) {
					MAFCalendarListCellView appointmentCellView = (MAFCalendarListCellView)view;

					IMAFAppointment appointment = appointmentCellView.getAppointment();

					// The description is the title and calendar name joined by one space, e.g.
					// "Standup Team". A missing part still leaves the space in place.
					String descr = "";
					if (appointmentCellView.getAppointment().getTitle() != null)
						descr += appointmentCellView.getAppointment().getTitle();
					descr += " ";
					if (appointmentCellView.getAppointment().getCalendar().getName() != null)
						descr += appointmentCellView.getAppointment().getCalendar().getName();

					appointmentCellView.setContentDescription(descr);
					appointmentCellView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);

					if (listener != null) {
						listener.onAppointmentLongPressed(appointment);
					}
				}
				return true;
			}
		});

		// init always ends by building an adapter for the week starting at today's day boundary.
		// So adapter is set once construction finishes, and refresh and setShowDayHeaders rely on
		// that. With the attribute-set constructor, dataProvider is still null at this point.
		Date beginOfDay = MAFDateHelper.getDayBoundaryFloor(new Date());
		setDate(beginOfDay);
	}

	/**
	 * Scrolls to the specified date.
	 * 
	 * @param date
	 *            the date to scroll to.
	 */
	public void scrollToDate(Date date) {
		if (adapter != null) {
			// A negative position means the day is outside the adapter's range, and the list then
			// stays where it is.
			int index = adapter.getPositionForDay(date);
			if (index >= 0) {
				listView.setSelection(index);
			}
		}
	}

	private void onAppointmentClicked(IMAFAppointment app) {
		if (listener != null) {
			listener.onAppointmentSelected(app);
		}
	}

	/**
	 * Sets the data provider.
	 * 
	 * @param dataProvider
	 *            the data provider to retrieve appointment related information.
	 */
	public void setDataProvider(IMAFCalendarDataProvider dataProvider) {
		this.dataProvider = dataProvider;
		adapter = new MAFCalendarListViewAdapter(context, this.dataProvider, this, startDate, endDate);
		listView.setAdapter(adapter);
		adapter.setShowDayHeaders(showDayHeaders);
	}

	/**
	 * Sets the view provider for adapter item view.<br>
	 * The view provider is the instance which will create the items of the list view. It is possible to customize
	 * (e.g. header or appointments) by creating an own view element. If not specified then the standard views
	 * from MAF will be provided.
	 * 
	 * @param viewProvider
	 *            the view provider for creating header and appointment views.
	 */
	public void setViewProvider(IMAFCalendarListViewProvider viewProvider) {
		this.viewProvider = viewProvider;
		// The adapter gets this view as its provider, and this view delegates to viewProvider. So
		// a new provider takes effect through the rebuilt adapter.
		adapter = new MAFCalendarListViewAdapter(context, dataProvider, this, startDate, endDate);
		listView.setAdapter(adapter);
		adapter.setShowDayHeaders(showDayHeaders);
	}

	/**
	 * Call it to refresh data
	 */
	public void refresh() {
		this.adapter.refresh();
	}

	/**
	 * @param listener
	 *            the listener which will be notified when a user interaction takes place (e.g. appointment was
	 *            selected).
	 */
	public void setOnSelectionListener(IMAFCalendarListViewSelectionListener listener) {
		this.listener = listener;
	}

	@Override
	public MAFCalendarListCellView getCellItem(IMAFAppointment appointment) {
		// If the view provider returns null, a standard cell is built for the appointment instead.
		MAFCalendarListCellView cell = null;
		if (viewProvider != null) {
			cell = viewProvider.getCellItem(appointment);
			if (cell == null) {
				cell = new MAFCalendarListCellView(context, this, flavor);
				cell.setAppointment(appointment);
			}
		} else {
			cell = new MAFCalendarListCellView(context, this, flavor);
			cell.setAppointment(appointment);
		}

		return cell;
	}

	@Override
	public MAFCalendarListHeaderView getHeaderItem(Date day) {
		// If the view provider returns null, a standard header is built for the day instead.
		MAFCalendarListHeaderView header = null;
		if (viewProvider != null) {
			header = viewProvider.getHeaderItem(day);
			if (header == null) {
				header = new MAFCalendarListHeaderView(context, flavor);
				header.setDay(day);
			}
		} else {
			header = new MAFCalendarListHeaderView(context, flavor);
			header.setDay(day);
		}

		return header;
	}

	/**
	 * @param showDayHeaders
	 *            whether day headers should be shown in the list
	 */
	public void setShowDayHeaders(boolean showDayHeaders) {
		this.showDayHeaders = showDayHeaders;
		adapter.setShowDayHeaders(this.showDayHeaders);
		invalidate();
	}

	/**
	 * Sets the current date of the calendar. A week starting at the given day will be visible in the ListView.
	 * 
	 * @param date
	 *            the date which occurs at first position in the first week.
	 */
	public void setDate(Date date) {
		// Seven calendar days, so a daylight-saving change does not move the end.
		Calendar end = Calendar.getInstance();
		end.setTime(date);
		end.add(Calendar.DAY_OF_MONTH, 7);
		Date endDate = end.getTime();

		setDateRange(date, endDate);
	}

	/**
	 * Sets the date range of visible appointments.
	 * 
	 * @param start
	 *            the start date of the range which occurs in the first row.
	 * @param end
	 *            the end date of the range.
	 */
	public void setDateRange(Date start, Date end) {
		startDate = start;
		endDate = end;

		onDateChanged();
	}

	private void onDateChanged() {
		// Every date change replaces the adapter, so scroll position and selection start over. The
		// header setting must be passed to each new adapter.
		adapter = new MAFCalendarListViewAdapter(context, dataProvider, this, startDate, endDate);
		listView.setAdapter(adapter);
		adapter.setShowDayHeaders(showDayHeaders);
		invalidate();
	}

	void onItemClicked(View v) {
		if (v instanceof MAFCalendarListCellView) {
			MAFCalendarListCellView appointmentCellView = (MAFCalendarListCellView)v;
			String descr = "";
			if (appointmentCellView.getAppointment().getTitle() != null)
				descr += appointmentCellView.getAppointment().getTitle();
			descr += " ";
			if (appointmentCellView.getAppointment().getCalendar().getName() != null)
				descr += appointmentCellView.getAppointment().getCalendar().getName();

			appointmentCellView.setContentDescription(descr);

			// The accessibility event is sent before the selection listener is notified.
			appointmentCellView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
			onAppointmentClicked(appointmentCellView.getAppointment());
		}
	}
}
