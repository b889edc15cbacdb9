/*
 * Runs a background check that deletes cached map tiles named by server-published update packages,
 * and keeps its progress in a small name=value file in the tile cache root. startUpdate reads that
 * file through readCacheFile and stops early when the last check is recent. Otherwise it fetches a
 * package list XML and, for each unapplied package dated no earlier than the create date, a detail
 * XML whose layer, boundary and zoom entries go to CacheUtils.deleteCache. Progress reaches the
 * map view's event handler through sendMessage, and updateFile rewrites the whole state file after
 * applied packages and at the end. File and XML errors are caught and logged only in debug mode.
 */
package com.jalrolix.maps.autoupdate;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;

import com.jalrolix.maps.MapView;
import com.jalrolix.maps.util.AppInfo;
import com.jalrolix.maps.util.CacheUtils;
import com.jalrolix.maps.util.MapConfig;
import com.jalrolix.maps.util.MapTileManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AutoUpdate {

	/**Ten file luu thong tin auto update cua map trong thu muc root cache cua sdcard*/
	private static final String FILE_NAME = "map-info.conf";
	/** ki tu de cat ten cua bien va gia tri*/
	private static final String DELIMER = "=";
	
	/**
	 * Keys written by updateFile and matched exactly by readCacheFile; Package may repeat, one
	 * line per applied package date.
	 */
	private static final String CREATE_DATE = "CreateDate";
	private static final String LAST_UPDATE = "LastUpdate";
	private static final String PACKAGE = "Package";
	
	/**Dinh dang cua dwufDATE*/
	private static final String FORMAT_DATE = "yyyy-MM-dd";
	
	/**
	 * Returns at once; all work runs on a new thread and results arrive only as handler messages,
	 * ending in UPDATE_FINISH or UPDATE_ERROR.
	 */
	public static void startUpdate(final MapView mapView) {
		Thread thread = new Thread(new Runnable() {
			
			@SuppressLint("SimpleDateFormat")
			@Override
			public void run() {
				// The date-only pattern drops the time of day, so every parsed date is midnight of
				// its day.
				SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_DATE);
				//doc file cache xem lan cuoi cung thuc hien ko de su dung sau nay
				UpdateInfo updateInfo = readCacheFile(mapView);
				if (updateInfo != null && updateInfo.getLastUpdate() != null) {
					//neu da tung kiem tra roi
					String lastUpdateTime = updateInfo.getLastUpdate();
					try {
						Date lastUpdate = dateFormat.parse(lastUpdateTime);
						Calendar calendar = Calendar.getInstance();
						Date now = new Date();
						calendar.setTime(now);
						// Cutoff is now minus UPDATE_INTERVAL days; with an interval of 7, a check
						// on day D and now day D+6 at noon give a cutoff of day D-1 noon, still
						// before day D midnight, so the run ends here.
						calendar.add(Calendar.DAY_OF_YEAR, -MapConfig.AutoUpdateConfig.UPDATE_INTERVAL);
						//neu ngay hien tai chua cach qua 7 ngay ke tu ngay cuoi cung kiem tra thi ko kiem tra nua
						if (calendar.getTime().before(lastUpdate)) {
							mapView.getMapEventHandler().sendEmptyMessage(MapConfig.MapMessage.UPDATE_FINISH);
							return;
						}
					} catch (ParseException e) {
						if (MapConfig.DEBUG_MODE) {
							AppInfo.logE(e);
						}
					}
				} else if (updateInfo == null) {
					//neu file info ko ton tai
					updateInfo = new UpdateInfo();
					// A first run takes today as the create date, so only packages dated today or
					// later can be applied.
					Date now = new Date();
					updateInfo.setCreateDate(dateFormat.format(now));
				}
				// LastUpdate is stamped with today before the fetch and written even when the
				// fetch fails, so a failed check also waits a full interval.
				sendMessage(MapConfig.MapMessage.UPDATE_START, mapView);	
				
				//ghi lai ngay cham nhat la ngay hien tai
				updateInfo.setLastUpdate(dateFormat.format(new Date()));
				// lay du lieu update tren internet
				// neu khong tim thay du lieu, gi+ lai file cache de lan sau kiem tra
				// neu tim thay, thuc hien kiem tra cap nhat
				List<UpdatePackage> listPackage = getUpdatePackageInfo();
				// Null means the list could not be downloaded or parsed; an empty list means it
				// had no package-update elements.
				if (listPackage == null || listPackage.size() == 0) {
					updateFile(updateInfo, mapView);
					if (listPackage == null) {
						//kiem tra ko thanh cong 
						sendMessage(MapConfig.MapMessage.UPDATE_ERROR, mapView);
						return;
					} else {
						//ko co cap nhat nao
						sendMessage(MapConfig.MapMessage.UPDATE_FINISH, mapView);	
						updateFile(updateInfo, mapView);
						return;
					}
				}

				//xu ly cap nhat
				Date dateCreate = null;
				// If CreateDate is missing or unparsable, dateCreate stays null and the check
				// below skips every package, yet UPDATE_FINISH is still sent.
				try {
					dateCreate = dateFormat.parse(updateInfo.getCreateDate());
				} catch (ParseException e) {
					if (MapConfig.DEBUG_MODE) {
						AppInfo.logE(e);
					}
				}
				// Packages are matched against stored Package entries by their exact date text, so
				// that string is what marks a package as done.
				for (UpdatePackage updatePackage : listPackage) {
					String date = updatePackage.getDate();
					//ngay update
					if (updateInfo.didUpdatePackage(date)) {
						//neu da duoc cap nhat
						continue;
					}
					Date dateUpdate = null;
					try {
						dateUpdate = dateFormat.parse(date);
					} catch (ParseException e) {
						if (MapConfig.DEBUG_MODE) {
							AppInfo.logE(e);
						}
					}
					if (dateCreate != null && dateUpdate != null) {
						// Applies packages dated on or after the create date; a create date of day
						// D skips a package of day D-1 and applies one of day D.
						if (!dateCreate.after(dateUpdate)) {
							//bat dau cap nhat voi package date
							boolean success = true;
							List<UpdateDetail> listUpdate = getUpdateDetailInfo(updatePackage.getFileName());
							if (listUpdate == null) {
								//neu ko the lay thong tin update thi ko cap nhat, co the cap nhat lan sau
								sendMessage(MapConfig.MapMessage.UPDATE_PACKAGE_ERROR, date, mapView);
								// Not recorded as applied, so a later run that passes the interval
								// test tries this package again.
								continue;
							} else if (listUpdate.size() == 0) {
								//package ko co du lieu can xoa
								sendMessage(MapConfig.MapMessage.UPDATE_PACKAGE_FINISH, date, mapView);
								updateInfo.addUpdatedInfo(date);
								updateFile(updateInfo, mapView);
							} else {
								//neu co cap nhat
								//nofi updating
								sendMessage(MapConfig.MapMessage.UPDATE_PACKAGE_START, date, mapView);
								//xoa cache
								for (UpdateDetail updateDetail : listUpdate) {
									// Every entry is tried even after a failure, so one bad region
									// does not keep the others from being deleted.
									boolean deleteSuccess = CacheUtils.deleteCache(mapView, updateDetail.getLayerName(), updateDetail.getBoundary(), updateDetail.getMinZoom(), updateDetail.getMaxZoom());
									if (!deleteSuccess) {
										success = false;
									}
								}
								// The package is recorded only when all deletions succeeded;
								// otherwise a later run retries it, though UPDATE_PACKAGE_FINISH
								// is still sent.
								if (success) {
									updateInfo.addUpdatedInfo(date);
									updateFile(updateInfo, mapView);
								}
								//cap nhat ok
								//noti cho app cap nhat 102 ok
								sendMessage(MapConfig.MapMessage.UPDATE_PACKAGE_FINISH, date, mapView);
								try {
									// One-second pause after each package that deleted tiles.
									Thread.sleep(1000L);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
				// Reached after the loop whether or not any package applied; the final write also
				// keeps the LastUpdate stamp.
				sendMessage(MapConfig.MapMessage.UPDATE_FINISH, mapView);	
				updateFile(updateInfo, mapView);
			}
		});
		thread.start();
	}

	public static void sendMessage(int type, MapView mapView) {
		mapView.getMapEventHandler().sendEmptyMessage(type);
	}
	
	/**
	 * The Bundle key is "packageName" but it carries the package date string.
	 */
	public static void sendMessage(int type, String packageDate, MapView mapView) {
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("packageName", packageDate);
		message.setData(bundle);
		message.what = type;
		mapView.getMapEventHandler().sendMessage(message);
	}
	
	/**
	 * Rebuilds the whole file from updateInfo, e.g. CreateDate=A, LastUpdate=B and one Package=
	 * line per applied date, each followed by a newline.
	 */
	private static void updateFile(UpdateInfo updateInfo, MapView mapView) {
		String text = "";
		text += CREATE_DATE + DELIMER + updateInfo.getCreateDate();
		text += "\n";
		text += LAST_UPDATE + DELIMER + updateInfo.getLastUpdate();
		text += "\n";
		if (updateInfo.getListUpdated() != null) {
			for (String packageUpdate : updateInfo.getListUpdated()) {
				text += PACKAGE + DELIMER + packageUpdate;
				text += "\n";
			}	
		}
		File file = getCacheFile(mapView);
		// Without a cache folder there is nowhere to keep the state.
		if (file == null) return;
		// A failed createNewFile is only logged; opening the stream below tries to create the file
		// again.
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				if (MapConfig.DEBUG_MODE) {
					AppInfo.logE(e);
				}
			}
		}
		
		FileOutputStream fileOutputStream = null;
		OutputStreamWriter outputStreamWriter = null;
		try {
		    // Opens without append, so the old contents are replaced by the new text.
		    fileOutputStream = new FileOutputStream(file);  
		    outputStreamWriter = new OutputStreamWriter(fileOutputStream);
		    outputStreamWriter.write(text);
		} catch (IOException ex) {
			if (MapConfig.DEBUG_MODE) {
				AppInfo.logE(ex);
			}
		} finally {
			// Closing the writer first flushes its buffered text into the stream before the stream
			// itself is closed.
			if (outputStreamWriter != null) {
				try {
					outputStreamWriter.close();
				} catch (IOException e) {
					if (MapConfig.DEBUG_MODE) {
						AppInfo.logE(e);
					}
				}
			}
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					if (MapConfig.DEBUG_MODE) {
						AppInfo.logE(e);
					}
				}
			}
		}
	}
	
	/**
	 * Null when the map view has no tile manager or the manager has no root cache folder; callers
	 * then skip reading or writing.
	 */
	private static File getCacheFile(MapView mapView) {
		MapTileManager mapTileManager = mapView._getMapTileManager();
		if (mapTileManager == null) return null;
		File root = mapTileManager.getRootCache();
		if (root == null) {
			return null;
		}
		String path = root.getAbsolutePath() + File.separator + FILE_NAME;
		return new File(path);
	}
	
	/**
	 * doc file cache info cau an tai thu muc root cache neu ton tai
	 * moi dong se hold 1 du lieu dang: name=value
	 * vd:
	 * CreateDate=2012-12-20
	 * LastUpdate=2013-01-02
	 * Package=2012-12-20
	 * Package=2012-12-21
	 */
	private static UpdateInfo readCacheFile(MapView mapView) {
		// Returns null when the file or the cache folder is absent or the file has no lines. A read
		// error keeps the lines read so far.
		File file = getCacheFile(mapView);
		UpdateInfo updateInfo = null;
		if (file != null && file.exists()) {
			BufferedReader br = null;
			ArrayList<String> listData = new ArrayList<String>();
			try {
				br = new BufferedReader(new FileReader(file));
				String line = br.readLine();
				while (line != null) {
					listData.add(line);
				    line = br.readLine();
				}
			} catch (FileNotFoundException e) {
				if (MapConfig.DEBUG_MODE) {
					AppInfo.logE(e);
				}
			} catch (IOException e) {
				if (MapConfig.DEBUG_MODE) {
					AppInfo.logE(e);
				}
			} finally {
				try {
					if (br != null) {
						br.close();
					}
				} catch (IOException e) {}
			}

			if (listData.size() == 0) {
				return null;
			}
			
			updateInfo = new UpdateInfo();
			for (int i = 0; i < listData.size(); i++) {
				String data = listData.get(i);
				// Split drops trailing empty parts, so "LastUpdate=" gives one part and the line
				// is skipped, and "Package=a=b" gives three parts and is skipped too.
				String[] nameValue = data.split(DELIMER);
				String var = nameValue[0];
				if (nameValue.length != 2 || nameValue[0] == null || nameValue[1] == null) continue;
				if (CREATE_DATE.equals(var)) {
					updateInfo.setCreateDate(nameValue[1]);
				} else if (LAST_UPDATE.equals(var)) {
					updateInfo.setLastUpdate(nameValue[1]);
				} else if (PACKAGE.equals(var)) {
					try {
						// Duplicate Package lines are all kept; didUpdatePackage only tests
						// membership.
						updateInfo.addUpdatedInfo(nameValue[1]);
					} catch (Exception e) {
					}
				}
			}
		}
		return updateInfo;
	}
	
	/**
	 * Fetches getFilePath() plus the configured list file name; null on download or parse failure,
	 * empty when no package-update elements exist.
	 */
	private static List<UpdatePackage> getUpdatePackageInfo() {
		String url = getFilePath() + MapConfig.AutoUpdateConfig.FILE_NAME;
		Document document = readDocumentFromServer(url);
		if (document == null) {
			return null;
		}
		return parseUpdateFile(document);
	}

	/**
	 * The detail file name from the package list gets ".xml" appended under the same server
	 * folder.
	 */
	private static List<UpdateDetail> getUpdateDetailInfo(String packageFileName) {
		String url = getFilePath() + packageFileName + ".xml";
		Document document = readDocumentFromServer(url);
		if (document == null) {
			return null;
		}
		return parseDetailFile(document);
	}

	private static String getFilePath() {
		return MapConfig.getServerBaseURL() + MapConfig.AutoUpdateConfig.FILE_PATH + "/";
	}

	/**
	 * DocumentBuilder.parse opens the URL itself, so this blocks on the network; any parser, SAX
	 * or I/O error yields null.
	 */
	private static Document readDocumentFromServer(String url) {
		Document document = null;
		try {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			// ko cho phep doc entity ben ngoai
			disableFeature(documentBuilderFactory, "http://xml.org/sax/features/external-general-entities");
			disableFeature(documentBuilderFactory, "http://xml.org/sax/features/external-parameter-entities");
			documentBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			document = documentBuilder.parse(url);
		} catch (ParserConfigurationException parserEx) {
			document = null;
			if (MapConfig.DEBUG_MODE) {
				AppInfo.logE(parserEx);	
			}
		} catch (SAXException saxEx) {
			document = null;
			if (MapConfig.DEBUG_MODE) {
				AppInfo.logE(saxEx);
			}
		} catch (IOException ioEx) {
			document = null;
			if (MapConfig.DEBUG_MODE) {
				AppInfo.logE(ioEx);
			}
		}
		return document;
	}

	/** tat mot feature cua parser, bo qua neu parser ko ho tro */
	private static void disableFeature(DocumentBuilderFactory factory, String feature) {
		try {
			// A parser that rejects a feature name throws here; the error is ignored and parsing
			// goes ahead with the parser's default for it.
			factory.setFeature(feature, false);
		} catch (ParserConfigurationException e) {
		}
	}

	/**
	 * Each package-update element becomes one UpdatePackage from its direct name, date and file
	 * children, compared case-insensitively; a missing child leaves that field unset, and any
	 * exception turns the whole result into null.
	 */
	private static List<UpdatePackage> parseUpdateFile(Document document) {
		List<UpdatePackage> return_list = new ArrayList<UpdatePackage>();
		try {
			Element docEle = document.getDocumentElement();
			NodeList nl = docEle.getElementsByTagName("package-update");
			if (nl != null && nl.getLength() > 0) {
				for (int i = 0; i < nl.getLength(); i++) {
					UpdatePackage update = new UpdatePackage();
					Node temp = nl.item(i);
					NodeList child = temp.getChildNodes();
					for (int j= 0; j < child.getLength(); j++) {
						temp = child.item(j);
						String nodeName = temp.getNodeName();
						String content = temp.getTextContent();
						if ("name".equalsIgnoreCase(nodeName)) {
							update.setName(content);
						} else if ("date".equalsIgnoreCase(nodeName)) {
							update.setDate(content);
						} else if ("file".equalsIgnoreCase(nodeName)) {
							update.setFileName(content);
						}
					}
					return_list.add(update);
				}
			}
		}catch (Exception ex) {
			if (MapConfig.DEBUG_MODE) {
				AppInfo.logE(ex);
			}
			return_list = null;
		}
		return return_list;
	}
	
	/**
	 * Each update-info element holds a layer-name and data children; each data holds zoom-min,
	 * zoom-max and boundaries, and each boundary under it becomes one UpdateDetail, with any
	 * exception making the result null.
	 */
	private static List<UpdateDetail> parseDetailFile(Document document) {
		List<UpdateDetail> return_list = new ArrayList<UpdateDetail>();
		try {
			Element docEle = document.getDocumentElement();
			NodeList nl = docEle.getElementsByTagName("update-info");
			if (nl != null && nl.getLength() > 0) {
				for (int i = 0; i < nl.getLength(); i++) {
					ArrayList<UpdateDetail> arrayList = new ArrayList<UpdateDetail>();
					String layerName = null;
					Node temp = nl.item(i);
					NodeList child = temp.getChildNodes();
					for (int j = 0; j < child.getLength(); j++) {
						temp = child.item(j);
						String nodeName = temp.getNodeName();
						if ("layer-name".equalsIgnoreCase(nodeName)) {
							layerName =  temp.getTextContent();
						} else if ("data".equalsIgnoreCase(nodeName)) {
							ArrayList<UpdateDetail> arrBound = new ArrayList<UpdateDetail>();
							// Zoom defaults restart for every data element; a non-numeric zoom-min
							// or zoom-max keeps the default.
							int zoomMin = 0;
							int zoomMax = 19;
							NodeList nl_data = temp.getChildNodes();
							for (int k = 0; k < nl_data.getLength(); k++) {
								Node node = nl_data.item(k);
								nodeName = node.getNodeName();
								if ("zoom-min".equalsIgnoreCase(nodeName)) {
									String strZoomMin = node.getTextContent();
									try {
										zoomMin = Integer.parseInt(strZoomMin);
									} catch (NumberFormatException e) {}
								} else if ("zoom-max".equalsIgnoreCase(nodeName)) {
									String strZoomMax = node.getTextContent();
									try {
										zoomMax = Integer.parseInt(strZoomMax);
									} catch (NumberFormatException e) {}
								} else if ("boundaries".equalsIgnoreCase(nodeName)) {
									NodeList boundaries = node.getChildNodes();
									for (int l = 0; l < boundaries.getLength(); l++) {
										if ("boundary".equalsIgnoreCase(boundaries.item(l).getNodeName())) {
											String bounday = boundaries.item(l).getTextContent();
											// Spaces are removed before splitting, so "1.5, 2.5,
											// 3.5, 4.5" becomes four parts in the order
											// UpdateDetail.getBoundary reads.
											bounday = bounday.replace(" ", "");
											UpdateDetail detail = new UpdateDetail();
											detail.setBoundary(bounday.split(","));
											arrBound.add(detail);
										}
									}
								}
							}
							// Zoom values are set after all children are read, so zoom tags may
							// come before or after boundaries.
							for (UpdateDetail detail : arrBound) {
								detail.setMaxZoom(zoomMax);
								detail.setMinZoom(zoomMin);
							}
							arrayList.addAll(arrBound);
						}
					}
					// The layer name is set after the loop, so child order does not matter and the
					// last layer-name element wins.
					for (UpdateDetail detail : arrayList) {
						detail.setLayerName(layerName);
					}
					return_list.addAll(arrayList);
				}
			}
		}catch (Exception ex) {
			if (MapConfig.DEBUG_MODE) {
				AppInfo.logE(ex);
			}
			return_list = null;
		}
		return return_list;
	}
}
