package com.jaltalio.mobile.android;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.model.Status;
import com.jaltalio.mobile.android.model.TeamMember;
import com.jaltalio.mobile.android.util.MframeUtils;

/**
 * The home screen widget: the driver and their current status. MframeApplication.updateWidget()
 * broadcasts "Update" to it when they change.
 */
public class MframeWidget extends AppWidgetProvider {

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		if ("Update".equals(intent.getAction())) {
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, MframeWidget.class)));
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		TeamMember driver = ((MframeApplication) context.getApplicationContext()).getDriver();
		Status status = driver.getStatus();
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.mframe_widget);
		views.setTextViewText(R.id.widgetDriver, driver.getName());
		views.setTextViewText(R.id.widgetStatus, status == null ? ""
				: MframeUtils.getStrValue(context, status.getStrId(), status.getName()));
		Log.d("MframeWidget", "Update " + appWidgetIds.length + " widget(s): " + driver.getName());
		appWidgetManager.updateAppWidget(appWidgetIds, views);
	}
}
