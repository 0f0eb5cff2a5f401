/*
 * Keeps a shared connection to a local SQLite database file, reads settings from its "cfg" table,
 * asks a server whether a newer database exists and replaces the file with one taken from a
 * downloaded zip archive. getInstance hands out the static instance and rebuilds it whenever
 * isOpen rejects it; isOpen in turn queries the stored version through getVersion,
 * executeQueryForString and isTableExists. updateExists combines the two HTTP checks,
 * checkVersionNumber and checkDbVersionNumber, with the local version and refund date to choose an
 * UpgradeState. upgradeFile then downloads, unpacks and swaps the file, and rebuilds the static
 * instance under the same class lock that getInstance uses. Server results pass through the
 * mutable VersionInfo.instance, which outlives each call.
 */
package com.weldanor.utils.db.embeded;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.weldanor.libmeasurementsplotview.AppUtils;
import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.db.UpdateUtils;
import com.draralia.drwidget_gabinet_pacjent.R;

import io.sentry.Sentry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings({"UnusedDeclaration", "UnusedReturnValue"})
public class DataBase {
	// Shared wrapper, replaced by getInstance when isOpen rejects it and by upgradeFile after a
	// new file is in place; a replaced wrapper is not closed at that point, and only finalize
	// closes its connection.
	public static DataBase instance;
	// Stays null when the application yields no usable path or when opening throws, and
	// executeQueryForString then returns null.
	public SQLiteDatabase db = null;
	public final UpdateUtils.Application app;

	// Errors while opening are logged and reported to Sentry but not rethrown, so construction
	// always completes and callers must check db.
	public DataBase(Context context) {
		app = UpdateUtils.Application.fromContext(context);
		String path = null;
		try {
			if (app.getDbFilePath(context) != null && app.getDbFilePath(context).path != null && !app.getDbFilePath(context).path.isEmpty()) {
				path = app.getDbFilePath(context).path;
				Log.d("DB_PATH", path);
				db = SQLiteDatabase.openOrCreateDatabase(path, null);
				// With write-ahead logging off, committed writes go into the main database file
				// rather than a separate -wal file, so the single file that upgradeFile swaps
				// holds the whole database.
				db.disableWriteAheadLogging();
			} else {
				db = null;
			}
		} catch (Throwable error) {
			Log.w(DataBase.class.getName(), String.format("Database open error %s", path), error);
			HashMap<String, String> hashMap = new HashMap<>();
			hashMap.put("path", path);
			// The breadcrumb is added before the capture so that it travels with this event, then
			// cleared so that later, unrelated events do not carry it.
			SentryUtils.createBreadcrumb(context, "Błąd bazy danych", "Błąd otwierania bazy danych", hashMap, null);
			Sentry.captureException(error);
			Sentry.clearBreadcrumbs();
		}
	}

	// Synchronized on the class, the same lock upgradeFile takes while it swaps the instance. With
	// a null context a rejected instance is kept, so the result may be null or a closed wrapper.
	public synchronized static DataBase getInstance(Context context) {
		if (!DataBase.isOpen(context, DataBase.instance)) {
			if (context != null) {
				DataBase.instance = new DataBase(context);
			} else {
				Log.e("DB ERROR", "Connection to db closed.");
				SentryUtils.logSentryDefaultError(context, "Zamknięta baza", "Błąd bazy danych", "Nieudane połączenie z bazą danych", null);
			}
		}
		return DataBase.instance;
	}

	public String getRefundDate(Context context) {
		if (isTableExists("cfg")) {
			try {
				// An aggregate without GROUP BY always returns one row, so a missing key yields
				// SQL NULL and the method returns null rather than an empty string.
				String query = "SELECT MAX(val) FROM cfg WHERE key='list_date'";
				return executeQueryForString(query);
			} catch (Throwable error) {
				Log.w(DataBase.class.getName(), "Version number error", error);
				HashMap<String, String> hashMap = new HashMap<>();
				hashMap.put("SELECT", "SELECT MAX(val) FROM cfg WHERE key='list_date'");
				SentryUtils.logSentryDefaultError(context, error, "Błąd bazy danych", "Błąd pobierania daty refundacji", hashMap);
			}
		}
		return null;
	}

	public String getExtraText(Context context) {
		if (isTableExists("cfg")) {
            try {
                String query = "SELECT MAX(val) FROM cfg WHERE key='extra_text'";
                return executeQueryForString(query);
            } catch (Throwable error) {
                Log.w(DataBase.class.getName(), "Version number error", error);
				HashMap<String, String> hashMap = new HashMap<>();
				hashMap.put("SELECT", "SELECT MAX(val) FROM cfg WHERE key='extra_text'");
				SentryUtils.logSentryDefaultError(context, error, "Błąd bazy danych", "Błąd pobierania tekstu", hashMap);
			}
		}
		return null;
	}

	// Returns 0 when the table or key is missing, when db is null, or when the value does not
	// parse; a parse failure is also sent to Sentry together with the raw string. Example: val
	// "1500000000" gives 1500000000.
	public int getVersion(Context context) {
		String result = null;
		try {
			if(isTableExists("cfg")) {
				String query = "SELECT MAX(val) FROM cfg WHERE key='data_version'";
				result = executeQueryForString(query);
				return result != null ? Integer.parseInt(result) : 0;
			}
			return 0;
		} catch (Throwable error) {
			Log.w(DataBase.class.getName(), "Version number error", error);
			HashMap<String, String> hashMap = new HashMap<>();
			hashMap.put("SELECT", "SELECT MAX(val) FROM cfg WHERE key='data_version'");
			hashMap.put("query", result);
			SentryUtils.logSentryDefaultError(context, error, "Błąd bazy danych", "Błąd wersji bazy", hashMap);
			return 0;
		}
	}

	public String getVersionDateAsString(Context context) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		// The version is read as seconds since the epoch; the 1000L keeps the product in long
		// arithmetic, since 1500000000 * 1000 would overflow an int. Version 0 formats as the
		// epoch day in the device time zone.
		return simpleDateFormat.format(new Date(getVersion(context) * 1000L));
	}

	public static boolean isOpen(Context context, DataBase db) {
		// Short-circuit order matters: getVersion runs only on an open connection. A database
		// whose stored version is below 1424426075, including a fresh one with version 0, counts
		// as not open, so getInstance builds a new wrapper on every call.
		return !(db == null || db.db == null || !db.db.isOpen()) && db.getVersion(context) >= 1424426075;
	}

	// Returns null only when db is null, an empty string when the connection is closed or the
	// cursor has no rows, and otherwise the first column of the first row, which may itself be
	// null. Exceptions from rawQuery propagate, and the try-with-resources closes the cursor on
	// every path.
	public String executeQueryForString(Object query) {
		if (db != null) {
			if (db.isOpen()) {
				Log.d("QUERY", query.toString());
				try (Cursor cursor = db.rawQuery(query.toString(), null)) {
					// Rejects only results with more than one row and more than one column;
					// several rows of a single column pass, and the first row wins.
					if (cursor.getCount() > 1 && cursor.getColumnCount() > 1) {
						throw new IllegalArgumentException();
					}
					if (cursor.moveToFirst()) {
						return cursor.getString(0);
					}
				}
				return "";
			}
		} else {
			return null;
		}
		return "";
	}

	public boolean isTableExists(String tableName) {
		// Quotes are doubled so the name stays inside the SQL string literal
		String escapedName = tableName != null ? tableName.replace("'", "''") : null;
		// A closed connection yields an empty string here, and parseInt then throws
		// NumberFormatException to the caller. A null name is formatted as the text null.
		String result = executeQueryForString(String.format("SELECT count(*) FROM sqlite_master WHERE type='table' AND name='%s'", escapedName));
		if (result != null) {
			return Integer.parseInt(result) > 0;
		}
		return false;
	}

	@Override
	public void finalize() throws Throwable {
		if (db != null && db.isOpen()) db.close();
		super.finalize();
	}

	public static int checkDbVersionNumber(Context context, String checkDbVersionUrl) throws NumberFormatException {
		// A URL ending in "db=" gets "0" so that the parameter has a value, for example "...?db="
		// becomes "...?db=0".
		if(checkDbVersionUrl.endsWith("db=")) {
			checkDbVersionUrl += "0";
		}
		Log.d("CHCK_DB_URL", checkDbVersionUrl);
		// Stays 0 when the reply is not 200, when the first line does not parse (an empty body
		// gives readLine null, which parseInt rejects) or when any exception occurs, so callers
		// cannot tell a failure from server version 0.
		int result = 0;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) (new URL(checkDbVersionUrl).openConnection());
			connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			connection.setRequestProperty("Accept", "application/json");
			connection.setRequestMethod("GET");
			// Only the connect phase is bounded, at ten seconds; reading the reply uses the
			// connection's default timeout.
			connection.setConnectTimeout(10000);
			connection.connect();
			int code = connection.getResponseCode();
			if(code == HttpURLConnection.HTTP_OK) {
				String rString;
				try(BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
					rString = in.readLine();
				} catch (Exception e) {
					throw e;
				}
				try {
					result = Integer.parseInt(rString);
				} catch (NumberFormatException e) {
					Log.e("DB_VERSION", context.getString(R.string.badDbVersion), e);
					HashMap<String, String> map = new HashMap<>();
					map.put("url", checkDbVersionUrl);
					map.put("sVersion", rString);
					SentryUtils.createBreadcrumb(context, "Błąd bazy danych", context.getString(R.string.badDbVersion), map, null);
					Sentry.captureException(e);
					Sentry.clearBreadcrumbs();
				}
			} else {
				Log.d("DB_ERROR", code + ": " +connection.getResponseMessage());
			}
		} catch (Exception e) {
			if(e.getMessage() != null && !e.getMessage().isEmpty())
				Log.d("CHCK_DB_ERROR", e.getMessage());
			else
				e.printStackTrace();
			HashMap<String, String> hashMap = new HashMap<>();
			hashMap.put("url", checkDbVersionUrl);
			SentryUtils.createBreadcrumb(context, "Baza danych", "Błąd przy sprawdzaniu wersji bazy danych", hashMap, null);
			Sentry.captureException(e);
			Sentry.clearBreadcrumbs();
		} finally {
			if(connection != null) connection.disconnect();
		}
		return result;
	}

	// Holds the server's version number and refund date as parsed by checkVersionNumber.
	public static class VersionInfo {
		public VersionInfo() {}

		public int versionNumber = 0;
		public String refundDate = null;

		/**
		 * Shared object that checkVersionNumber fills and returns, so values from an earlier
		 * successful call persist when a later call fails or gets a reply without "#".
		 */
		public static final VersionInfo instance = new VersionInfo();
	}

	public static VersionInfo checkVersionNumber(Context context, String checkDbVersionUrl) throws NumberFormatException {
		HttpURLConnection connection = null;
		try {
			// Any occurrence of "app" in the URL, even in the host or path, counts as already
			// present; upgradeFile tests for "app=" instead.
			if(!checkDbVersionUrl.contains("app")) {
				checkDbVersionUrl = checkDbVersionUrl.concat("&app=").concat(context.getString(R.string.app));
			}
			Log.d("DB_VERS_URL", checkDbVersionUrl);
			connection = (HttpURLConnection) (new URL(checkDbVersionUrl).openConnection());
			connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			connection.setRequestProperty("Accept", "application/json");
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(10000);
			connection.connect();
			int code = connection.getResponseCode();
			Log.d("DB VERS", connection.getResponseCode() + ": " +connection.getResponseMessage());
			if(code == HttpURLConnection.HTTP_OK) {
				String rString;
				try(BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
					rString = in.readLine();
				} catch (Exception e) {
					throw e;
				}

				// The first line is split on "#": "123#abc" gives versionNumber 123 and refundDate
				// "abc", and further parts are ignored. A reply without "#" changes nothing. A
				// non-numeric first part throws before refundDate is assigned, so both fields keep
				// their earlier values. An empty body makes rString null, and the split throws
				// into the generic catch.
				String[] components = rString.split("#");
				VersionInfo instance = VersionInfo.instance;
				if(components.length > 1) {
					try {
						instance.versionNumber = Integer.parseInt(components[0]);
						instance.refundDate = components[1];
					} catch (NumberFormatException e) {
						Log.e(DataBase.class.getName(), context.getString(R.string.errorParsingVersionNo), e);
						SentryUtils.logSentryDefaultError(context, "Baza danych", "Błąd bazy danych", "Błąd przy sprawdzaniu wersji bazy danych", null);
					}
				}
				return instance;
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			// A timeout shows a toast only when the context is an Activity, posted to the UI
			// thread because this method does network work off it.
			if(context instanceof Activity) {
				((Activity) context).runOnUiThread(() -> Toast.makeText(context, context.getString(R.string.failed_to_connect_to_db), Toast.LENGTH_LONG).show());
			}
			HashMap<String, String> hashMap = new HashMap<>();
			hashMap.put("url", checkDbVersionUrl);
			SentryUtils.createBreadcrumb(context, "Baza danych", "Błąd przy sprawdzaniu wersji bazy danych", hashMap, null);
			Sentry.captureException(e);
			Sentry.clearBreadcrumbs();
		} catch (Exception e) {
			e.printStackTrace();
			HashMap<String, String> hashMap = new HashMap<>();
			hashMap.put("url", checkDbVersionUrl);
			SentryUtils.createBreadcrumb(context, "Baza danych", "Błąd przy sprawdzaniu wersji bazy danych", hashMap, null);
			Sentry.captureException(e);
			Sentry.clearBreadcrumbs();
		} finally {
			if(connection != null) connection.disconnect();
		}
		// Reached on a non-200 reply and after any caught exception, returning the shared object
		// unchanged.
		return VersionInfo.instance;
	}

	public final DbFileOperations.UpgradeState updateExists(Context context, DbFileOperations.RequestEntry requestEntry) {
		// Only the listed applications, plus those for which isDrugBaseLeaflets is true, take part
		// in the refund-date comparison and the extra server check.
		boolean isDrugBaseApp = AppUtils.isApp(context, UpdateUtils.Application.DRUG_BASE_POLPHARMA) ||
				AppUtils.isApp(context, UpdateUtils.Application.DRUG_BASE_DRARALIA) ||
				AppUtils.isApp(context, UpdateUtils.Application.DRUG_BASE_APTEKARZ) ||
				AppUtils.isApp(context, UpdateUtils.Application.CENY_LEKOW) ||
				AppUtils.isApp(context, UpdateUtils.Application.ICD10) ||
				AppUtils.isApp(context, UpdateUtils.Application.MED_CALC) ||
				AppUtils.isApp(context, UpdateUtils.Application.INTERACT_APTEKARZ) ||
				AppUtils.isApp(context, UpdateUtils.Application.INTERACT) ||
				AppUtils.isApp(context, UpdateUtils.Application.SENIOR) ||
				AppUtils.isApp(context, UpdateUtils.Application.CIAZA_PLUS) ||
				AppUtils.isDrugBaseLeaflets(context);
		int newDbVersion;
		String refundDate;
		VersionInfo versionInfo;
		try {
			if(isDrugBaseApp) {
				// For these applications versionInfo is the shared VersionInfo.instance, so the
				// assignment to versionNumber below also changes the shared object.
				versionInfo = checkVersionNumber(context, requestEntry.getUrl(context));
			} else {
				versionInfo = new VersionInfo();
			}
			// The local version is appended to the check URL. Both server calls swallow most
			// failures, so ERROR comes only from exceptions that escape them; a failed version
			// check instead leaves versionNumber 0 and leads to UP_TO_DATE unless the refund dates
			// differ.
			String checkDbVersionUrl = UpdateUtils.Application.getCheckDbVersionUrl(context).concat(String.valueOf(getVersion(context)));
			Log.d("DE_V_URL", checkDbVersionUrl);
			newDbVersion = checkDbVersionNumber(context, checkDbVersionUrl);
			versionInfo.versionNumber = newDbVersion;
		} catch (Exception e) {
			HashMap<String, String> hashMap = new HashMap<>();
			hashMap.put("url", requestEntry.getUrl(context));
			SentryUtils.createBreadcrumb(context, "Błąd aktualizacji", "Błąd sprawdzania obecności aktualizacji", hashMap, null);
			Sentry.captureException(e);
			Sentry.clearBreadcrumbs();
			return DbFileOperations.UpgradeState.ERROR;
		}
		int currentDbVersion = getVersion(context);
		if(isDrugBaseApp) {
			refundDate = getRefundDate(context);
			// A missing local refund date is replaced by a fixed fallback string, which never
			// blank-matches, so any server value other than that exact string, including null,
			// yields CRITICAL.
			if(refundDate == null) {
				refundDate = "1970-01-01";
			}
		} else {
			refundDate = null;
		}
		Log.d("DB_VERSION", String.format("Device: %d, serwer: %d", currentDbVersion, versionInfo.versionNumber));
		if(isDrugBaseApp) {
			String refundMsg = "Device: " + refundDate;
			refundMsg += VersionInfo.instance.refundDate != null && !VersionInfo.instance.refundDate.isEmpty() ? ", serwer: " + VersionInfo.instance.refundDate : ", serwer: null";
			Log.d("REFUND", refundMsg);
		}
		// Checked before the version, so a refund-date mismatch returns CRITICAL even when the
		// version numbers are equal. For other applications refundDate is null and this test is
		// skipped. Example: device "A", server "B" gives CRITICAL.
		if(StringUtils.isNotBlank(refundDate) && !Objects.equals(versionInfo.refundDate, refundDate)) {
			return DbFileOperations.UpgradeState.CRITICAL;
		}
		// Example: server 5 against local 3 gives TO_UPDATE, while an equal or lower server number
		// gives UP_TO_DATE.
		if(versionInfo.versionNumber > currentDbVersion) {
			return DbFileOperations.UpgradeState.TO_UPDATE;
		}
		return DbFileOperations.UpgradeState.UP_TO_DATE;
	}


	// Downloads the archive to a tmp file and unpacks the first "weldanor_" entry. It then copies
	// that entry beside the database file, puts the copy in its place and reopens the shared
	// instance. On a non-200 reply the database is left untouched. An archive without such an
	// entry, or any I/O error, propagates as IOException before the database file is replaced.
	public final void upgradeFile(Context context, String url, UpdateService.Callback<Integer> callback) throws IOException {
		HttpURLConnection connection = null;
		FileOutputStream outputStream = null;
		DbFileOperations.TmpFileData tmpFile = null;

		DbFileOperations.DbPath dbFilePath = app.getDbFilePath(context);

		Log.d("DB_PATH", dbFilePath.path);

		try {
			if(!url.contains("app=")) {
				url = url.concat("&app=" + context.getString(R.string.app));
			}
			Log.d("URL_DB", url);
			connection = (HttpURLConnection) (new URL(url).openConnection());
			connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			connection.setRequestProperty("Accept", "application/json");
			connection.setRequestMethod("GET");
			connection.connect();
			int code = connection.getResponseCode();
			if(code == HttpURLConnection.HTTP_OK) {
				InputStream input = connection.getInputStream();
				try {
					int fileLength = 0;
					// The size comes only from the custom "FileLength" header and stays 0 when
					// that header is absent.
					String fileLengthString = connection.getHeaderField("FileLength");
					if(fileLengthString != null && !fileLengthString.isEmpty()) {
						fileLength = Integer.parseInt(fileLengthString);
					}
					String proprietaryOuterDir;
					// Working directory fallbacks: internal files dir, then external downloads
					// dir, then the system data directory, then an empty string, which puts the
					// "weldanor" folder at the filesystem root.
					if(context != null && context.getFilesDir() != null) {
						proprietaryOuterDir = context.getFilesDir().getAbsolutePath();
					} else if(context != null && context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) != null) {
						proprietaryOuterDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
					} else if(Environment.getDataDirectory() != null) {
						proprietaryOuterDir = Environment.getDataDirectory().getAbsolutePath();
					} else {
						proprietaryOuterDir = "";
					}
					proprietaryOuterDir = proprietaryOuterDir.concat("/weldanor");
					String updateFilePath = proprietaryOuterDir.concat("/tmp_").concat(dbFilePath.filename).concat(".binary");
					final File outputFile = new File(updateFilePath);
					File dir = new File(proprietaryOuterDir);
					// File.delete removes only an empty directory, so earlier temporary files can
					// survive; FileOutputStream truncates an existing file, so a stale download is
					// overwritten rather than appended.
					Log.v("DELETED", String.valueOf(dir.delete()));
					Log.v("CREATED CATALOG", String.valueOf(dir.mkdirs()));
					if(!outputFile.getParentFile().exists()) {
						outputFile.getParentFile().mkdirs();
					}
					Log.v("CREATED FILE", String.valueOf(outputFile.createNewFile()));
					outputStream = new FileOutputStream(outputFile);
					byte[] data = new byte[1024];
					int count;
					int sum = 0;
					int chunk = 0;
					while((count = input.read(data)) != -1) {
						outputStream.write(data, 0, count);
						sum += count;
						// The report is sent on the first read and then on every 32nd read, and
						// reads may return fewer than 1024 bytes. Download maps to 0..80 percent:
						// 512000 of 1024000 bytes gives 50, reported as 40.
						if((chunk++) % 32 == 0) {
							int progress = (int)((double) sum / fileLength * 100);
							if(callback != null) {
								callback.callback((int)(progress / 1.25));
							}
						}
					}

					// Set only after the whole body has been copied, so a non-200 reply leaves
					// tmpFile null and the method returns before touching the database.
					tmpFile = new DbFileOperations.TmpFileData(proprietaryOuterDir, outputFile.getName());
				}catch (Throwable e) {
					throw e;
				} finally {
					input.close();
				}
			}
		} finally {
			if(connection != null) connection.disconnect();
			// The output stream is flushed and closed in this finally, which runs before unpacking
			// begins, so the archive is complete on disk when it is read back. A failure to close
			// is logged and reported but not thrown.
			if(outputStream != null) {
				try {
					outputStream.flush();
					outputStream.close();
				} catch (IOException e) {
					Log.e("ERROR", "ERRRO", e);
					SentryUtils.logSentryDefaultError(context, e, "Błąd bazy danych", "B\u0139\u201a\u00c4\u2026d  zamykania strumieni", null);
				}
			}
		}

		if (tmpFile == null) {
			Log.d("FILE_NOT_EXISTS", context.getString(R.string.DbFileNotExists));
			return;
		}
		String proprietaryDir = tmpFile.dirPath;
		String unpackedFileName = tmpFile.fileName + "_extracted";
		// Replacing "//" collapses the doubled slash produced when dirPath already ends with "/".
		File unpackedFile = new File(proprietaryDir.concat("/").concat(unpackedFileName).replace("//", "/"));
		try(FileInputStream fileInputStream = new FileInputStream(new File(tmpFile.getFilePath())); ZipInputStream zipInputStream = new ZipInputStream(fileInputStream)) {
			try(FileOutputStream unpackedOutputStream = new FileOutputStream(unpackedFile)) {
				int chunk = 0;
				// Only the first entry whose name starts with "weldanor_" is written. Other entries
				// are skipped, and if none match the extracted file stays empty.
				for(ZipEntry zipEntry; (zipEntry = zipInputStream.getNextEntry()) != null; ) {
					if(StringUtils.startsWith(zipEntry.getName(), "weldanor_")) {
						byte[] data = new byte[1024];
						int count;
						double sum = 0;
						double fileLength = zipEntry.getSize();
						while((count = zipInputStream.read(data)) != -1) {
							sum += count;
							// Unpacking maps to 80..100 percent: halfway through the entry gives
							// 50 / 5 + 80 = 90.
							if((chunk++) % 512 == 0) {
								int progress = (int)(sum * 100 / fileLength);
								if(callback != null) {
									callback.callback((int)(progress / 5.) + 80);
								}
							}
							unpackedOutputStream.write(data, 0, count);
						}
						zipInputStream.closeEntry();
						break;
					} else {
						zipInputStream.closeEntry();
					}
				}
			}
		}
		// A matching entry with zero bytes also throws here, so an empty database file never
		// reaches the rename.
		if(unpackedFile.length() == 0) throw new IOException("No database entry in " + tmpFile.getFilePath());
        String unpackedPath = proprietaryDir.concat("/").concat(unpackedFileName).replace("//", "/");
		Log.d("UNPACKED_DB", unpackedPath);
		String databasePath = app.getDbFilePath(context).path;
		Log.d("UNPACK_DIR", databasePath);
		// The database path must contain "/"; lastIndexOf would return -1 otherwise, and substring
		// would throw.
		String dbDir = databasePath.substring(0, databasePath.lastIndexOf("/"));

		final File file = new File(databasePath);
		final File dir = new File(dbDir);
		// The copy goes to a new file beside the database, which replaces the old database file
		// only once it is complete.
		if(!dir.exists()) dir.mkdirs();
		File fileExtracted = new File(databasePath.concat(".new"));
		// A leftover ".new" file makes createNewFile return false, but the stream below truncates
		// it.
		Log.d("CREATED", String.valueOf(fileExtracted.createNewFile()));
		try(InputStream unpackedInputStream = new FileInputStream(unpackedPath)) {
			try(OutputStream extractedOutputStream = new FileOutputStream(fileExtracted)) {
				byte[] data = new byte[1024];
				int count;
				// FileInputStream.read returns at least one byte, or -1 at end of file, when given
				// a non-empty buffer, so testing for more than 0 ends the loop at the same point
				// as testing for -1.
				while((count = unpackedInputStream.read(data)) > 0) {
					extractedOutputStream.write(data, 0, count);
				}
			}
		}
		// On a failed rename the old database file stays as it is and the IOException stops the
		// method before the instance is rebuilt.
		if(!fileExtracted.renameTo(file)) throw new IOException("Cannot replace " + databasePath);
		// Holding the class lock keeps getInstance from observing the null set below before the
		// new wrapper is assigned. The previous wrapper is dropped without being closed.
		synchronized(DataBase.class) {
			DataBase.instance = null;
			if (context != null) {
				DataBase.instance = new DataBase(context);
			} else {
				Log.e("DB ERROR", "Connection to db closed.");
				SentryUtils.logSentryDefaultError(context, "Zamknięta baza", "Błąd bazy danych", "Nieudane połączenie z bazą danych", null);
			}
		}
		// getInstance may build yet another wrapper here if the new file's version is below the
		// isOpen threshold.
		Log.d("DB_UPDATED", DataBase.getInstance(context).getVersion(context) + " " + DataBase.getInstance(context).getRefundDate(context));
		if(callback != null) {
			// The last report is always 100, even when the earlier progress reports stopped below
			// it.
			callback.callback(100);
		}
	}

}
