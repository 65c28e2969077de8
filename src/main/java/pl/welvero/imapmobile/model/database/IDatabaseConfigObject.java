/*
 * Contract for model objects that turn themselves into ContentValues rows.
 */
package pl.welvero.imapmobile.model.database;

import android.content.ContentValues;

public interface IDatabaseConfigObject {
    ContentValues asDatabaseObject();
}
