/*
 * Maps each named icon to one drawable resource id, fixed when the constant is declared and read
 * back through getIconDrawableId. Most icons come in a plain and a _reverse pair with separate
 * drawables. The mapping is not one-to-one: several constants reuse another constant's drawable,
 * so two different names can show the same image.
 */
package pl.welvero.imapmobile.common;

import pl.welvero.imapmobile.R;

public enum Icon {
	search(R.drawable.search),
	search_reverse(R.drawable.search_reverse),
	info(R.drawable.info),
	info_reverse(R.drawable.info_reverse),
	/**
	 * info2 reuses the plain info drawable, while info2_reverse has a drawable of its own.
	 */
	info2(R.drawable.info),
	info2_reverse(R.drawable.info2_reverse),
	kmlList(R.drawable.route),
	kmlList_reverse(R.drawable.route_reverse),
	measure(R.drawable.measure),
	measure_reverse(R.drawable.measure_reverse),
	polyline(R.drawable.line_measure_selector),
	polygon(R.drawable.polygon_measure_selector),
	photo_add(R.drawable.photo_add),
	photo_add_reverse(R.drawable.photo_add_reverse),
	user_report(R.drawable.user_report),
	/**
	 * The reverse form of user_report points at the drawable named user_report_active rather than
	 * at a _reverse one.
	 */
	user_report_reverse(R.drawable.user_report_active),
	login(R.drawable.login),
	login_reverse(R.drawable.login_reverse),
	logout(R.drawable.logout),
	logout_reverse(R.drawable.logout_reverse),
	gotoIcon(R.drawable.goto_icon),
	gotoIcon_reverse(R.drawable.goto_icon_reverse),
	check(R.drawable.check),
	check_reverse(R.drawable.check_reverse),
	share(R.drawable.share),
	share_reverse(R.drawable.share_reverse),
	no_connection(R.drawable.no_connection),
	no_connection_reverse(R.drawable.no_connection_reverse),
	reportError(R.drawable.report_error),
	reportError_reverse(R.drawable.report_error_reverse),
	recordRouteOff(R.drawable.recording_off),
	recordRouteOff_reverse(R.drawable.recording_off_reverse),
	recordRouteOn(R.drawable.recording_on),
	recordRouteOn_reverse(R.drawable.recording_on_reverse),
	navigate(R.drawable.navigate),
	navigate_reverse(R.drawable.navigate_reverse),
	save(R.drawable.save),
	save_reverse(R.drawable.save_reverse),
	doc_add(R.drawable.doc_add),
	doc_add_reverse(R.drawable.doc_add_reverse),
	poi_add(R.drawable.poi_add),
	poi_add_reverse(R.drawable.poi_add_reverse),
	/**
	 * emergency and ice resolve to the same pair of drawables, so either name shows the same
	 * image.
	 */
	emergency(R.drawable.ice),
	emergency_reverse(R.drawable.ice_reverse),
	ice(R.drawable.ice),
	ice_reverse(R.drawable.ice_reverse),
	settings(R.drawable.settings),
	settings_reverse(R.drawable.settings_reverse),
	cartogram(R.drawable.cartogram),
	cartogram_reverse(R.drawable.cartogram_reverse),
	statistics(R.drawable.statistics),
	statistics_reverse(R.drawable.statistics_reverse),
	reports(R.drawable.reports),
	reports_reverse(R.drawable.reports_reverse),
	augmented_reality(R.drawable.augmented_reality),
	augmented_reality_reverse(R.drawable.augmented_reality_reverse),
	kmzb(R.drawable.kmzb),
	kmzb_reverse(R.drawable.kmzb_reverse),
	geoportal(R.drawable.geoportal),
	geoportal_reverse(R.drawable.geoportal_reverse),
	rec(R.drawable.rec),
	rec_reverse(R.drawable.rec_reverse),
	/**
	 * recordrouteoff is a separate constant from recordRouteOff, since enum names are
	 * case-sensitive, and it uses the rec drawable instead of recording_off.
	 */
	recordrouteoff(R.drawable.rec),
	rec_on(R.drawable.rec_on),
	rec_on_reverse(R.drawable.rec_on_reverse),
	user_data(R.drawable.user_data),
	/**
	 * kmllist likewise differs from kmlList only by case, and it shows user_data rather than the
	 * route drawable.
	 */
	kmllist(R.drawable.user_data),
	user_data_reverse(R.drawable.user_data_reverse),
	location(R.drawable.location),
	location_revers(R.drawable.location_reverse),
	zgloszenia_publiczne_wyszukiwanie(R.drawable.zgloszenia_publiczne_wyszukiwanie),
	zgloszenia_publiczne_wyszukiwanie_reverse(R.drawable.zgloszenia_publiczne_wyszukiwanie_active),
	/**
	 * zgloszenia_publiczne shares both of its drawables with the user_report pair.
	 */
	zgloszenia_publiczne(R.drawable.user_report),
	zgloszenia_publiczne_reverse(R.drawable.user_report_active),
	delete(R.drawable.delete),
	delete_reverse(R.drawable.delete_active),
	mail_kml(R.drawable.mail_kml),
	mail_kml_reverse(R.drawable.mail_kml_active),
	show_on_map(R.drawable.show_on_map),
	show_on_map_reverse(R.drawable.show_on_map_active),;

	/**
	 * Assigned only by the constructor and never changed, so each constant keeps the id it was
	 * declared with.
	 */
	private int iconDrawableId;

	Icon(int iconDrawableId) {
		this.iconDrawableId = iconDrawableId;
	}

	public int getIconDrawableId() {
		return iconDrawableId;
	}
}
