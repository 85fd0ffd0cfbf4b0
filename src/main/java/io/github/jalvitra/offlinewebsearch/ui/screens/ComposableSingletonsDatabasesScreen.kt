/*
 * Holds fixed Compose content as top-level lambda values, each emitting one Text or one Material
 * Icon with constant arguments. They capture nothing and are created once when the file is
 * initialized, so every caller receives the same lambda instance on every composition. Values with
 * a RowScope receiver can only be passed where row-scoped content is expected, while the
 * receiver-less ones fit plain composable slots.
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

// Shared content lambdas for the buttons, fields, dialogs and icons of the databases screen.

internal val addByUrlLabel: @Composable() (RowScope.() -> Unit) = {
            Text(
                text = "Add by URL",
                fontSize = 12.sp
             )
        }
/**
 * This label and the ones before and after it set 12.sp, which keeps these add options smaller
 * than the other labels that use the default text size.
 */
internal val fromPreselectedListLabel: @Composable() (RowScope.() -> Unit) = {
            Text(
                text = "From preselected list",
                fontSize = 12.sp
             )
        }
internal val addLocalFileLabel: @Composable() (RowScope.() -> Unit) = {
            Text(
                text = "Add local file",
                fontSize = 12.sp
             )
        }
internal val useDatabaseLabel: @Composable() (RowScope.() -> Unit) = {
            Text(
                text = "Use"
             )
        }
/**
 * The contentDescription text is what accessibility services announce for the icon, since it shows
 * no visible text.
 */
internal val editDatabaseIcon: @Composable() (() -> Unit) = {
            Icon(
                imageVector = Icons.Default.Edit,
                contentDescription = "Edit"
             )
        }
internal val updateDatabaseIcon: @Composable() (() -> Unit) = {
            Icon(
                imageVector = Icons.Default.Refresh,
                contentDescription = "Update"
             )
        }
internal val databasePropertiesIcon: @Composable() (() -> Unit) = {
            Icon(
                imageVector = Icons.Default.Info,
                contentDescription = "Properties"
             )
        }
/**
 * This value and deleteDialogCancelLabel have identical content but are separate values, so either
 * dialog's Cancel text can change without affecting the other.
 */
internal val addDialogCancelLabel: @Composable() (RowScope.() -> Unit) = {
            Text(
                text = "Cancel"
             )
        }
internal val deleteDialogCancelLabel: @Composable() (RowScope.() -> Unit) = {
            Text(
                text = "Cancel"
             )
        }
internal val deleteDatabaseIcon: @Composable() (() -> Unit) = {
            Icon(
                imageVector = Icons.Default.Delete,
                contentDescription = "Delete"
             )
        }
internal val saveDatabaseLabel: @Composable() (RowScope.() -> Unit) = {
            Text(
                text = "Save"
             )
        }
internal val addDatabaseLabel: @Composable() (RowScope.() -> Unit) = {
            Text(
                text = "Add Database"
             )
        }
/**
 * Having no RowScope receiver, this lambda suits a plain slot such as a text field label rather
 * than button content.
 */
internal val webUrlLabel: @Composable() (() -> Unit) = {
            Text(
                text = "Web URL"
             )
        }
/**
 * This is also receiver-less, unlike the button labels above.
 */
internal val preselectedDatabasesTitle: @Composable() (() -> Unit) = {
            Text(
                text = "Preselected Databases"
             )
        }
