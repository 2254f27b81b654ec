/*
 * Formats fuel-sale, tank-fill and shift-close receipts from positional string lists and prints
 * them through one of four routes: raw bytes written to an OutputStream by worker threads that
 * MyHandler starts, the AidlUtil helper, an AidlPrinter service, or a Printer device whose result
 * is waited for. The sale printers on every route read the same index map, and an end-of-day job
 * consumes its list 15 entries at a time while summing the amounts. The static flags printed,
 * endOfDay and currTrans are shared by all routes. The entry points reset printed, the sale
 * printers set endOfDay and currTrans, and a first copy with printed false posts a station-copy
 * dialog whose OK sets printed and prints an edited list again. Success dialogs go to the main
 * Looper, and their buttons start the next Activity and finish ctx, so ctx must be an Activity of
 * the type each route casts to.
 */
package ng.com.epump.station.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.view.View;
import android.view.View.OnClickListener;

import androidx.appcompat.app.AlertDialog;

import com.dorvovan.oaf.apiv3.device.printer.AlignEnum;
import com.dorvovan.oaf.apiv3.device.printer.DotMatrixFontEnum;
import com.dorvovan.oaf.apiv3.device.printer.FontEntity;
import com.dorvovan.oaf.apiv3.device.printer.OnPrintListener;
import com.dorvovan.oaf.apiv3.device.printer.Printer;
import com.sunmi.printerhelper.utils.AidlUtil;
import com.obtatec.cloudpos.aidl.printer.AidlPrinter;
import com.obtatec.cloudpos.aidl.printer.AidlPrinterListener;
import com.obtatec.cloudpos.aidl.printer.PrintItemObj;

import hdx.HdxUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import ng.com.epump.station.DailySummaryActivity;
import ng.com.epump.station.HomeActivity;
import ng.com.epump.station.OneClickActivity;
import ng.com.epump.station.R;
import ng.com.epump.station.ReportActivity;
import ng.com.epump.station.SalesPumpActivity;
import ng.com.epump.station.TankActivity;
import ng.com.epump.station.TankDetailsActivity;
import ng.com.epump.station.TankFillDetailsActivity;
import ng.com.epump.station.TransactionCoreActivity;

/**
 * Instances are needed only for the OutputStream route. The AidlUtil, AidlPrinter and Printer
 * routes are static methods, and they share this class's static fields with the instance route.
 */
public class PrinterHandler {
	/**
	 * Job codes used both as MyHandler message codes and as the type argument of DorvoVanPrint,
	 * AidlPrint and OPrint. The constants are private, so code outside the class passes the plain
	 * numbers; for example, 5 selects the shift-close layout on every route. ENABLE_BUTTON (2)
	 * starts no print on any route.
	 */
	private static final int PRINT_OTHERS = 1;
	private static final int ENABLE_BUTTON = 2;
	private static final int PRINT_TANK_FILL = 3;
	private static final int PRINT_E_TRANS = 4;
	private static final int PRINT_CLOSE = 5;
	/**
	 * Raw byte sink for the worker-thread route. Every write from printSaleReceipt through
	 * PrintBmp goes here, and the static printing methods never touch it.
	 */
	OutputStream mOutputStream;
	/**
	 * While true, handleMessage returns before its switch, so every message is dropped, print jobs
	 * included.
	 */
	private boolean stop = false;
	private AidlPrinter printerDev = null;
	/**
	 * Used as an Activity. The dialog code casts it to Activity, and the buttons cast it further
	 * to TankDetailsActivity or DailySummaryActivity depending on the job. A Context of another
	 * type throws ClassCastException when that line runs.
	 */
	Context ctx;
	/**
	 * Full wake lock that each worker thread acquires before power-on and releases in its finally
	 * block. The device therefore stays awake through the print and the fixed waits that follow
	 * it.
	 */
	PowerManager.WakeLock lock;
	/**
	 * Receives print jobs as messages. Each worker thread also posts ENABLE_BUTTON back to it once
	 * its finally block has run.
	 */
	public MyHandler handler;
	/**
	 * Shared by every instance and every static route. printed is false for a first copy and true
	 * after the station-copy OK. endOfDay comes from index 0 of a sale list. currTrans comes from
	 * index 12 and is written only by sale jobs, so the tank-fill flows read whatever the last
	 * sale left in it.
	 */
	static boolean printed, endOfDay, currTrans;
	/**
	 * Last list handed to MyHandler with a non-null obj. The tank-fill station copy edits and
	 * prints this list again, rather than the worker's own field.
	 */
	static ArrayList<String> prints;
	/**
	 * Most recent dialog returned by Util.alert. Each new dialog overwrites it, and the button
	 * handlers call dismiss through this field.
	 */
	static AlertDialog alert;
	/**
	 * Font pairs for the Printer route. fontSmall is used for the dash rules and fontNormal for
	 * body lines. fontBold is used for headings, the spacer after the logo, the discharged volume
	 * and the amount-sold total.
	 */
	private static FontEntity fontSmall = new FontEntity(DotMatrixFontEnum.CH_SONG_20X20, DotMatrixFontEnum.ASC_SONG_8X16);
	private static FontEntity fontNormal = new FontEntity(DotMatrixFontEnum.CH_SONG_24X24, DotMatrixFontEnum.ASC_SONG_12X24);
	private static FontEntity fontBold = new FontEntity(DotMatrixFontEnum.CH_SONG_24X24, DotMatrixFontEnum.ASC_SONG_BOLD_16X24);

	/**
	 * Must run on a thread that has a Looper. The no-argument Handler constructor binds to the
	 * current thread's Looper and throws without one. The wake lock is created here, but only the
	 * worker threads acquire it.
	 */
	public PrinterHandler(OutputStream mOutputStream, Context ctx) {
		this.ctx = ctx;
		this.mOutputStream = mOutputStream;
		handler = new MyHandler();
		lock = ((PowerManager)this.ctx.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK, "PRINTING RECEIPT:");
	}

	/**
	 * Starts one worker thread per print message. The thread does the writing, the sleeping and
	 * the power switching, so the handler's Looper is free while a receipt prints.
	 */
	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (stop)
				return;
			switch (msg.what) {
			case PRINT_OTHERS:
				// A null obj starts the worker on an empty list and leaves printed and prints as
				// they were. The print methods catch their first failed get, so no text is
				// written. The tank-fill, e-transaction and close workers still send the cut and
				// run their dialog logic, while PrintOthersThread fails at arr.get(0) and goes
				// straight to finally.
				if (msg.obj == null)
					new PrintOthersThread(new ArrayList<String>()).start();
				else {
					// printed is reset per job so the job starts as a first copy, and prints keeps
					// the list for a later reprint.
					PrinterHandler.printed = false;
					// The cast is unchecked. An obj that is not an ArrayList throws
					// ClassCastException here, on the handler's thread, before any worker starts.
					prints = (ArrayList<String>) msg.obj;
					new PrintOthersThread((ArrayList<String>) msg.obj).start();
				}
				break;
			case PRINT_TANK_FILL:
				if (msg.obj == null)
					new PrintTankFillThread(new ArrayList<String>()).start();
				else {
					// printed is reset for each job. PrintTankFillThread offers a station copy only while
					// printed is false.
					PrinterHandler.printed = false;
					prints = (ArrayList<String>) msg.obj;
					new PrintTankFillThread((ArrayList<String>) msg.obj).start();
				}
				break;
			case PRINT_E_TRANS:
				if (msg.obj == null)
					new PrintETransThread(new ArrayList<String>()).start();
				else {
					PrinterHandler.printed = false;
					prints = (ArrayList<String>) msg.obj;
					new PrintETransThread((ArrayList<String>) msg.obj).start();
				}
				break;
			case PRINT_CLOSE:
				if (msg.obj == null)
					new PrintCloseThread(new ArrayList<String>()).start();
				else {
					PrinterHandler.printed = false;
					prints = (ArrayList<String>) msg.obj;
					new PrintCloseThread((ArrayList<String>) msg.obj).start();
				}
				break;
			// Every worker thread sends this code at the end of run(). It is accepted here and
			// causes no action.
			case ENABLE_BUTTON:
				break;
			}
		}
	}

	/**
	 * Writes each int as one byte, since OutputStream.write(int) keeps only the low 8 bits. The
	 * try wraps the whole loop, so the first failed write drops the rest of that command and the
	 * error goes no further.
	 */
	private void sendCommand(int... bs) {
		try {
			for (int b : bs)
				mOutputStream.write(b);
		} catch (Exception e) {
		};
	}

	/**
	 * Branches on the static endOfDay, which PrintOthersThread sets from index 0 before calling.
	 * Every line is a text write followed by a 0x0A line feed. The ESC/POS commands ESC a (0x1B
	 * 0x61) with 1 or 0 switch between centred and left alignment, and ESC E (0x1B 0x45) with 1 or
	 * 0 switch emphasis. Both settings stay in force until they are changed again.
	 */
	private void printSaleReceipt(ArrayList<String> receiptInfo) {
		int size = receiptInfo.size();
		try {
			byte[] buffer;
			// Running total of index 10 across all end-of-day records.
			double amt = 0;

			if (endOfDay) {
				// Each record is 15 strings. Each pass clears the first 15 entries, so indices
				// 1–13 always address the record now at the front. For 47 entries, count is 3:
				// three records print, 45 entries are removed, and the last 2 stay in the list
				// unprinted.
				int count = size / 15;
				for (int i = 0; i < count; i++) {
					// Commas are stripped before parsing, so "1,250.50" adds 1250.50. A
					// non-numeric amount throws NumberFormatException, which the outer catch
					// swallows. The receipt then stops at that record, with no total and no
					// footer.
					amt += Double.parseDouble(receiptInfo.get(10).replace(",", ""));
					// Only the first record prints the centred, emphasised heading from indices
					// 1–3. Indices 1–3 of later records are never printed.
					if (i == 0) {
						sendCommand(0x1B, 0x61, 1);
						sendCommand(0x1B, 0X45, 0x01);
						buffer = receiptInfo.get(1).getBytes();
						mOutputStream.write(buffer);
						sendCommand(0x0A);
						// Writing an empty array sends nothing, so the line feed after it produces
						// a blank line.
						buffer = "".getBytes();
						mOutputStream.write(buffer);
						sendCommand(0x0A);
						buffer = receiptInfo.get(2).getBytes();
						mOutputStream.write(buffer);
						sendCommand(0x0A);
						buffer = receiptInfo.get(3).getBytes();
						mOutputStream.write(buffer);
						sendCommand(0x0A);
						buffer = "".getBytes();
						mOutputStream.write(buffer);
						sendCommand(0x0A);
					}

					buffer = "--------------------------------".getBytes();
					mOutputStream.write(buffer);
					sendCommand(0x0A);
					// Each record block switches back to left alignment and normal weight, so the
					// heading's settings do not carry into the detail lines.
					sendCommand(0x1B, 0x61, 0);
					sendCommand(0x1B, 0X45, 0x00);
					buffer = "Trans. ID:  ".getBytes();
					mOutputStream.write(buffer);
					buffer = receiptInfo.get(4).getBytes();
					mOutputStream.write(buffer);
					sendCommand(0x0A);
					buffer = "Date: ".getBytes();
					mOutputStream.write(buffer);
					buffer = receiptInfo.get(5).getBytes();
					mOutputStream.write(buffer);
					sendCommand(0x0A);
					buffer = "Time: ".getBytes();
					mOutputStream.write(buffer);
					buffer = receiptInfo.get(6).getBytes();
					mOutputStream.write(buffer);
					sendCommand(0x0A);
					buffer = "Odometer: ".getBytes();
					mOutputStream.write(buffer);
					buffer = receiptInfo.get(7).getBytes();
					mOutputStream.write(buffer);
					sendCommand(0x0A);
					buffer = "--------------------------------".getBytes();
					mOutputStream.write(buffer);
					sendCommand(0x0A);
					buffer = "Payment Mode: ".getBytes();
					mOutputStream.write(buffer);
					buffer = receiptInfo.get(8).getBytes();
					mOutputStream.write(buffer);
					sendCommand(0x0A);
					buffer = "Product: ".getBytes();
					mOutputStream.write(buffer);
					buffer = receiptInfo.get(9).getBytes();
					mOutputStream.write(buffer);
					sendCommand(0x0A);
					buffer = "--------------------------------".getBytes();
					mOutputStream.write(buffer);
					sendCommand(0x0A);
					buffer = "Total Amount: ".getBytes();
					mOutputStream.write(buffer);
					// The printed amount keeps index 10 as given, commas included, with the
					// currency in front. Only the running total strips the commas.
					buffer = (Constants.CURRENCY + " " + receiptInfo.get(10)).getBytes();
					mOutputStream.write(buffer);
					sendCommand(0x0A);
					buffer = "Total Volume: ".getBytes();
					mOutputStream.write(buffer);
					buffer = (receiptInfo.get(11) + " ltr(s)").getBytes();
					mOutputStream.write(buffer);
					sendCommand(0x0A);
					buffer = "--------------------------------".getBytes();
					mOutputStream.write(buffer);
					sendCommand(0x0A);
					// Removes this record through the subList view, which changes the caller's
					// list as well. After the loop, the caller's list holds only the leftover
					// entries.
					receiptInfo.subList(0, 15).clear();
				}

				// Emphasis is switched on for the summary block. The total is the double sum
				// formatted by Util.decThousand.
				sendCommand(0x1B, 0X45, 0x01);
				buffer = "--------------------------------".getBytes();
				mOutputStream.write(buffer);
				sendCommand(0x0A);
				buffer = "--------------------------------".getBytes();
				mOutputStream.write(buffer);
				sendCommand(0x0A);
				buffer = "Total Amount Sold: ".getBytes();
				mOutputStream.write(buffer);
				buffer = (Constants.CURRENCY + " " + Util.decThousand(amt)).getBytes();
				mOutputStream.write(buffer);
				sendCommand(0x0A);
				buffer = "--------------------------------".getBytes();
				mOutputStream.write(buffer);
				sendCommand(0x0A);
				buffer = "--------------------------------".getBytes();
				mOutputStream.write(buffer);
				sendCommand(0x0A);
				sendCommand(0x1B, 0X45, 0x00);
			} else {
				sendCommand(0x1B, 0x61, 1);
				sendCommand(0x1B, 0X45, 0x01);
				buffer = receiptInfo.get(1).getBytes();
				mOutputStream.write(buffer);
				sendCommand(0x0A);
				buffer = "".getBytes();
				mOutputStream.write(buffer);
				sendCommand(0x0A);
				buffer = receiptInfo.get(2).getBytes();
				mOutputStream.write(buffer);
				sendCommand(0x0A);
				buffer = receiptInfo.get(3).getBytes();
				mOutputStream.write(buffer);
				sendCommand(0x0A);
				buffer = "".getBytes();
				mOutputStream.write(buffer);
				sendCommand(0x0A);
				sendCommand(0x1B, 0x61, 0);
				sendCommand(0x1B, 0X45, 0x00);
				buffer = "Trans. ID:  ".getBytes();
				mOutputStream.write(buffer);
				buffer = receiptInfo.get(4).getBytes();
				mOutputStream.write(buffer);
				sendCommand(0x0A);
				buffer = "Date: ".getBytes();
				mOutputStream.write(buffer);
				buffer = receiptInfo.get(5).getBytes();
				mOutputStream.write(buffer);
				sendCommand(0x0A);
				buffer = "Time: ".getBytes();
				mOutputStream.write(buffer);
				buffer = receiptInfo.get(6).getBytes();
				mOutputStream.write(buffer);
				sendCommand(0x0A);				
				buffer = "Plate Number: ".getBytes();
				mOutputStream.write(buffer);
				buffer = receiptInfo.get(13).getBytes();
				mOutputStream.write(buffer);
				sendCommand(0x0A);
				buffer = "Odometer: ".getBytes();
				mOutputStream.write(buffer);
				buffer = receiptInfo.get(7).getBytes();
				mOutputStream.write(buffer);
				sendCommand(0x0A);
				buffer = "--------------------------------".getBytes();
				mOutputStream.write(buffer);
				sendCommand(0x0A);
				buffer = "Payment Mode: ".getBytes();
				mOutputStream.write(buffer);
				buffer = receiptInfo.get(8).getBytes();
				mOutputStream.write(buffer);
				sendCommand(0x0A);
				buffer = "Product: ".getBytes();
				mOutputStream.write(buffer);
				buffer = receiptInfo.get(9).getBytes();
				mOutputStream.write(buffer);
				sendCommand(0x0A);
				buffer = "--------------------------------".getBytes();
				mOutputStream.write(buffer);
				sendCommand(0x0A);
				buffer = "Total Amount: ".getBytes();
				mOutputStream.write(buffer);
				buffer = (Constants.CURRENCY + " " + receiptInfo.get(10)).getBytes();
				mOutputStream.write(buffer);
				sendCommand(0x0A);
				buffer = "Total Volume: ".getBytes();
				mOutputStream.write(buffer);
				buffer = (receiptInfo.get(11) + " ltr(s)").getBytes();
				mOutputStream.write(buffer);
				sendCommand(0x0A);
				buffer = "--------------------------------".getBytes();
				mOutputStream.write(buffer);
				sendCommand(0x0A);
				sendCommand(0x1B, 0x61, 1);
				// Index 14 is printed only here and in printAttendantReceipt. The sale printers on
				// the other routes skip it.
				buffer = receiptInfo.get(14).getBytes();
				mOutputStream.write(buffer);
				sendCommand(0x0A);
				buffer = "--------------------------------".getBytes();
				mOutputStream.write(buffer);
				sendCommand(0x0A);
			}
			
			// The footer runs after either branch. Its final blank line and extra line feed leave
			// paper between the text and the cut that the calling thread sends next.
			sendCommand(0x1B, 0x61, 1);
			buffer = "Thanks for using FuelDesk.".getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = "www.fueldesk.example".getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = "support@fueldesk.example".getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = "01-5550100-0".getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = " ".getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			sendCommand(0x0A);
			// currTrans is updated only for single sales. A list shorter than 13 entries keeps the
			// previous job's value. Any value other than "true", in any letter case, gives false.
			if (!endOfDay) 
				try {
					currTrans = Boolean.parseBoolean(receiptInfo.get(12));
				} catch (IndexOutOfBoundsException e) {}
		} catch (Exception e) {
		};
	}

	/**
	 * Uses the same layout and indices as the single-sale branch of printSaleReceipt, except that
	 * index 4 is labelled as the attendant instead of the transaction ID. It has no end-of-day
	 * layout and reads endOfDay only to decide whether to update currTrans.
	 */
	private void printAttendantReceipt(ArrayList<String> receiptInfo) {
		try {
			byte[] buffer;
			sendCommand(0x1B, 0x61, 1);
			sendCommand(0x1B, 0X45, 0x01);
			buffer = receiptInfo.get(1).getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = "".getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = receiptInfo.get(2).getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = receiptInfo.get(3).getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = "".getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			sendCommand(0x1B, 0x61, 0);
			sendCommand(0x1B, 0X45, 0x00);
			buffer = "Attended to By:  ".getBytes();
			mOutputStream.write(buffer);
			buffer = receiptInfo.get(4).getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = "Date: ".getBytes();
			mOutputStream.write(buffer);
			buffer = receiptInfo.get(5).getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = "Time: ".getBytes();
			mOutputStream.write(buffer);
			buffer = receiptInfo.get(6).getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = "Plate Number: ".getBytes();
			mOutputStream.write(buffer);
			buffer = receiptInfo.get(13).getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = "Odometer: ".getBytes();
			mOutputStream.write(buffer);
			buffer = receiptInfo.get(7).getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = "--------------------------------".getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = "Payment Mode: ".getBytes();
			mOutputStream.write(buffer);
			buffer = receiptInfo.get(8).getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = "Product: ".getBytes();
			mOutputStream.write(buffer);
			buffer = receiptInfo.get(9).getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = "--------------------------------".getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = "Total Amount: ".getBytes();
			mOutputStream.write(buffer);
			buffer = (Constants.CURRENCY + " " + receiptInfo.get(10)).getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = "Total Volume: ".getBytes();
			mOutputStream.write(buffer);
			buffer = (receiptInfo.get(11) + " ltr(s)").getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = "--------------------------------".getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			sendCommand(0x1B, 0x61, 1);
			buffer = receiptInfo.get(14).getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = "--------------------------------".getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			sendCommand(0x1B, 0x61, 1);
			buffer = "Thanks for using FuelDesk.".getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = "www.fueldesk.example".getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = "support@fueldesk.example".getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = "01-5550100-0".getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = " ".getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			sendCommand(0x0A);
			if (!endOfDay) 
				try {
					currTrans = Boolean.parseBoolean(receiptInfo.get(12));
				} catch (IndexOutOfBoundsException e) {}
		} catch (Exception e) {
		};
	}

	/**
	 * Tank-fill and e-transaction layout, with a different index map from the sale receipts: 0 is
	 * the title, 11 the copy label, 1–2 the heading, 3 the plate, 4 the product, 5 the date, 6–7
	 * the filling start and end, and 8–10 the start, end and discharged volumes. The whole body
	 * sits in one catch, so a missing index ends the receipt at that line.
	 */
	private void printContent(ArrayList<String> receiptInfo) {
		try {
			byte[] buffer;
			sendCommand(0x1B, 0x61, 1);
			sendCommand(0x1B, 0X45, 0x01);
			buffer = receiptInfo.get(0).getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			// For the second copy, PrintTankFillThread replaces "Transporter" with "Station" in
			// this label.
			buffer = receiptInfo.get(11).getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = "".getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = receiptInfo.get(1).getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = receiptInfo.get(2).getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = "".getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			sendCommand(0x1B, 0x61, 0);
			sendCommand(0x1B, 0X45, 0x00);
			buffer = "Truck Plate Number:  ".getBytes();
			mOutputStream.write(buffer);
			buffer = receiptInfo.get(3).getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = "Product: ".getBytes();
			mOutputStream.write(buffer);
			buffer = receiptInfo.get(4).getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			// Emphasis stays off here. It is switched on only around the discharged-volume line
			// below, then switched off again before the rule.
			sendCommand(0x1B, 0X45, 0x00);
			buffer = "".getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = "Date: ".getBytes();
			mOutputStream.write(buffer);
			buffer = receiptInfo.get(5).getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = "Filling Started: ".getBytes();
			mOutputStream.write(buffer);
			buffer = receiptInfo.get(6).getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = "Filling Ended: ".getBytes();
			mOutputStream.write(buffer);
			buffer = receiptInfo.get(7).getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			sendCommand(0x1B, 0X45, 0x00);
			buffer = "".getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = "Start Volume: ".getBytes();
			mOutputStream.write(buffer);
			buffer = (receiptInfo.get(8) + " ltrs").getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = "End Volume: ".getBytes();
			mOutputStream.write(buffer);
			buffer = (receiptInfo.get(9) + " ltrs").getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			sendCommand(0x1B, 0X45, 0x00);
			buffer = "".getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			sendCommand(0x1B, 0X45, 0x01);
			buffer = "Discharged Volume: ".getBytes();
			mOutputStream.write(buffer);
			buffer = (receiptInfo.get(10) + " ltrs").getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			sendCommand(0x1B, 0X45, 0x00);
			buffer = "--------------------------------".getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			sendCommand(0x1B, 0x61, 1);
			buffer = "Thanks for using FuelDesk.".getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = "www.fueldesk.example".getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = "support@fueldesk.example".getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = "01-5550100-0".getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = " ".getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			sendCommand(0x0A);
		} catch (Exception e) {
		};
	}

	/**
	 * Shift-close layout: 1–3 are the heading, 8 the pump name, 4–5 the shift start and end, 6 the
	 * amount and 7 the volume. Index 0 is not read. The currency is joined to index 6 with no
	 * space between them.
	 */
	private void printContentEOD(ArrayList<String> receiptInfo) {
		try {
			byte[] buffer;
			sendCommand(0x1B, 0x61, 1);
			sendCommand(0x1B, 0X45, 0x01);
			buffer = receiptInfo.get(1).getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = receiptInfo.get(2).getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = receiptInfo.get(3).getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = "".getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			sendCommand(0x1B, 0x61, 0);
			sendCommand(0x1B, 0X45, 0x00);
			buffer = "Pump Name: ".getBytes();
			mOutputStream.write(buffer);
			buffer = receiptInfo.get(8).getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = "Shift Start: ".getBytes();
			mOutputStream.write(buffer);
			buffer = receiptInfo.get(4).getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = "Shift End: ".getBytes();
			mOutputStream.write(buffer);
			buffer = receiptInfo.get(5).getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = "Total Amount: ".getBytes();
			mOutputStream.write(buffer);
			buffer = (Constants.CURRENCY + receiptInfo.get(6)).getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = "Total Volume: ".getBytes();
			mOutputStream.write(buffer);
			buffer = (receiptInfo.get(7) + " ltrs").getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			sendCommand(0x1B, 0X45, 0x00);
			buffer = "".getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			sendCommand(0x1B, 0X45, 0x00);
			buffer = "--------------------------------".getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			sendCommand(0x1B, 0x61, 1);
			buffer = "Thanks for using FuelDesk.".getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = "www.fueldesk.example".getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = "support@fueldesk.example".getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = "01-5550100-0".getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = " ".getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			sendCommand(0x0A);
		} catch (Exception e) {
		};
	}

	/**
	 * Like printContent but without the copy label and the date line, so its indices shift: 5–6
	 * are the filling times and 7–9 the volumes. For example, index 7 is the start volume here but
	 * the filling-end time in printContent.
	 */
	private void printTrans(ArrayList<String> receiptInfo) {
		try {
			byte[] buffer;
			sendCommand(0x1B, 0x61, 1);
			sendCommand(0x1B, 0X45, 0x01);
			buffer = receiptInfo.get(0).getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = "".getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = receiptInfo.get(1).getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = receiptInfo.get(2).getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = "".getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			sendCommand(0x1B, 0x61, 0);
			sendCommand(0x1B, 0X45, 0x00);
			buffer = "Truck Plate Number:  ".getBytes();
			mOutputStream.write(buffer);
			buffer = receiptInfo.get(3).getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = "Product: ".getBytes();
			mOutputStream.write(buffer);
			buffer = receiptInfo.get(4).getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = "Filling Started: ".getBytes();
			mOutputStream.write(buffer);
			buffer = receiptInfo.get(5).getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = "Filling Ended: ".getBytes();
			mOutputStream.write(buffer);
			buffer = receiptInfo.get(6).getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = "Start Volume: ".getBytes();
			mOutputStream.write(buffer);
			buffer = (receiptInfo.get(7) + " ltr(s)").getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = "End Volume: ".getBytes();
			mOutputStream.write(buffer);
			buffer = (receiptInfo.get(8) + " ltr(s)").getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			sendCommand(0x1B, 0X45, 0x01);
			buffer = "Discharged Volume: ".getBytes();
			mOutputStream.write(buffer);
			buffer = (receiptInfo.get(9) + " ltr(s)").getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			sendCommand(0x1B, 0X45, 0x00);
			buffer = "--------------------------------".getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			sendCommand(0x1B, 0x61, 1);
			buffer = "Thanks for using FuelDesk.".getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = "www.fueldesk.example".getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = "support@fueldesk.example".getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = "01-5550100-0".getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			buffer = " ".getBytes();
			mOutputStream.write(buffer);
			sendCommand(0x0A);
			sendCommand(0x0A);
		} catch (Exception e) {
		};
	}

	/**
	 * Sends the bitmap as one raster image with the GS v 0 command: an 8-byte header, then one row
	 * of packed bits for each pixel row. iMaxWidth is used as a left offset in dots, and the total
	 * width including that offset is capped at 384.
	 */
	public void PrintBmp(int iMaxWidth, Bitmap bitmap) throws IOException {
		byte[] szCmd = new byte[8];
		int xHeight;
		int xWidth;
		int xWidthX8;
		int i, k;
		int b;
		int x;

		// With a 300-dot-wide image and iMaxWidth 20, xWidth is 320. With iMaxWidth 100 it would
		// be 400 and is cut to 384, dropping the image's last 16 columns.
		xWidth = bitmap.getWidth() + iMaxWidth;
		xHeight = bitmap.getHeight();

		// 384 dots is the widest line the printer takes
		if (xWidth > 384)
			xWidth = 384;

		// Bytes per row, rounded up: 320 dots give 40 bytes, and 321 dots would give 41.
		xWidthX8 = (xWidth + 7) / 8;

		szCmd[0] = 0x1D;
		szCmd[1] = (byte) 'v';
		szCmd[2] = (byte) '0';
		szCmd[3] = 0x30;

		// The width in bytes and the height in dots are each sent low byte first. A 600-row image
		// gives 88 then 2, because 600 = 2 × 256 + 88.
		szCmd[4] = (byte) (xWidthX8 % 256);
		szCmd[5] = (byte) (xWidthX8 / 256);
		szCmd[6] = (byte) (xHeight % 256);
		szCmd[7] = (byte) (xHeight / 256);

		mOutputStream.write(szCmd);

		// One row buffer is reused for every row, so it is cleared before each row is built.
		byte[] szRow = new byte[xWidthX8];

		for (i = 0; i < xHeight; i++) {
			for (k = 0; k < xWidthX8; k++)
				szRow[k] = 0;
			// the bitmap is drawn shifted right by iMaxWidth dots
			for (x = iMaxWidth; x < xWidth; x++) {
				b = bitmap.getPixel(x - iMaxWidth, i);
				// A pixel prints black when any one of its red, green or blue channels is exactly
				// 0. Pure red (255, 0, 0) therefore prints, while mid grey (128, 128, 128) does
				// not. Bits fill from the most significant end: x = 10 sets 0x80 >> 2 = 0x20 in
				// byte 1. Each x is visited once per row, so += never carries into a neighbouring
				// bit.
				if ((Color.red(b) == 0) || (Color.green(b) == 0)
						|| (Color.blue(b) == 0))
					szRow[x / 8] += 0x80 >> (x % 8);
			}

			// The 50 ms pause per row adds up: a 600-row image spends 30 s in these sleeps alone.
			// An interrupt only cuts the current pause short.
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
			mOutputStream.write(szRow);
		}
	}

	private class PrintETransThread extends Thread {
		ArrayList<String> arr;

		public PrintETransThread(ArrayList<String> arr) {
			this.arr = arr;
		}

		@Override
		public void run() {
			// super.run() does nothing here, because the thread was created without a Runnable.
			super.run();
			// Acquired with no timeout and released in finally, so the lock is released even when
			// a sleep is interrupted.
			lock.acquire();
			HdxUtil.SetPrinterPower(1);
			try {
				// Inside a Thread subclass, sleep resolves to the inherited static Thread.sleep,
				// not PrinterHandler's own sleep(int). That is why InterruptedException can reach
				// the catch below. The 1 s pause comes after power-on and before any bytes are
				// written.
				sleep(1000);
				printContent(arr);
				// GS V cut with a paper feed. The 3.3 s sleep after it keeps the power on and the
				// lock held for that long after the last byte is written, before finally turns
				// both off.
				sendCommand(0x1D, 0x56, 0x42, 0x20);
				sleep(3300);
				// Dialogs must be created on the main thread, so this one is posted to the main
				// Looper. This thread goes on into finally without waiting for the user.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						alert = Util.alert("Success", "Transaction Successful.", (Activity) ctx, new OnClickListener() {
							@Override
							public void onClick(View v) {
								alert.dismiss();
								Intent intent = new Intent(ctx, TankActivity.class);
								ctx.startActivity(intent);
								((TankDetailsActivity)ctx).finish();
							}
						}, true);
					}
				});
			} catch (InterruptedException e) {
			} finally {
				lock.release();
				HdxUtil.SetPrinterPower(0);
			}
			handler.sendMessage(handler.obtainMessage(ENABLE_BUTTON, 1, 0, null));
		}
	}

	/**
	 * Shift-close worker. It runs the same power, wait and cut sequence as the e-transaction
	 * worker, uses the printContentEOD layout, and shows no dialog and starts no Activity
	 * afterwards.
	 */
	private class PrintCloseThread extends Thread {
		ArrayList<String> arr;

		public PrintCloseThread(ArrayList<String> arr) {
			this.arr = arr;
		}

		@Override
		public void run() {
			super.run();
			lock.acquire();
			HdxUtil.SetPrinterPower(1);
			try {
				sleep(1000);
				printContentEOD(arr);
				sendCommand(0x1D, 0x56, 0x42, 0x20);
				sleep(3300);
			} catch (InterruptedException e) {
			} finally {
				lock.release();
				HdxUtil.SetPrinterPower(0);
			}
			handler.sendMessage(handler.obtainMessage(ENABLE_BUTTON, 1, 0, null));
		}
	}

	private class PrintTankFillThread extends Thread {
		ArrayList<String> arr;

		public PrintTankFillThread(ArrayList<String> arr) {
			this.arr = arr;
		}

		@Override
		public void run() {
			super.run();
			lock.acquire();
			HdxUtil.SetPrinterPower(1);
			try {
				sleep(1000);
				printContent(arr);
				sendCommand(0x1D, 0x56, 0x42, 0x20);
				sleep(3300);
				// On a first copy, the dialog's OK sets printed and starts a fresh
				// PrintTankFillThread on the static prints list, relabelled at index 11. That
				// reprint sees printed as true, so it goes to the success branch instead of
				// offering another copy.
				if (!printed) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							alert = Util.alert("Station's Copy",
									"Press Ok to print station's copy.", (Activity) ctx, new OnClickListener() {
										@Override
										public void onClick(View v) {
											printed = true;
											// Edits the static prints list, not this thread's arr.
											// The two are the same list when MyHandler started the
											// job with a non-null obj.
											prints.set(11, prints.get(11).replace("Transporter", "Station"));
											new PrintTankFillThread(prints).start();
										}
									}, null);
						}
					});
				} else if (currTrans) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							alert = Util.alert("Success",
									"Tank Filling Successful.", (Activity) ctx, new OnClickListener() {
										@Override
										public void onClick(View v) {
											alert.dismiss();
											Intent intent = new Intent(ctx, TankActivity.class);
											ctx.startActivity(intent);
											((TankFillDetailsActivity)ctx).finish();
										}
									}, true);
						}
					});
				}
			} catch (InterruptedException e) {
			} finally {
				lock.release();
				HdxUtil.SetPrinterPower(0);
			}
			handler.sendMessage(handler.obtainMessage(ENABLE_BUTTON, 1, 0, null));
		}
	}

	private class PrintOthersThread extends Thread {
		ArrayList<String> arr;

		public PrintOthersThread(ArrayList<String> arr) {
			this.arr = arr;
		}

		@Override
		public void run() {
			super.run();
			// If not released first, this lock expires after 10 minutes (600 000 ms). An
			// end-of-day job of 2000 entries waits 600 s in its final sleep alone.
			lock.acquire(10 * 60 * 1000);
			HdxUtil.SetPrinterPower(1);
			// size is taken before printSaleReceipt consumes the list, so the end-of-day wait
			// scales with the original length. For example, 47 entries give 47 × 300 = 14100 ms.
			int size = arr.size();
			try {
				sleep(1000);
				// endOfDay must be set before printSaleReceipt runs, because that method branches
				// on the static field, not on its list. "TRUE" counts as true, while "yes" or "1"
				// count as false.
				endOfDay = Boolean.parseBoolean(arr.get(0));
				printSaleReceipt(arr);
				// The cut is sent even if printSaleReceipt stopped early on a bad entry, because
				// that method swallows its own errors.
				sendCommand(0x1D, 0x56, 0x42, 0x20);
				if (!endOfDay) 
					sleep(3300);
				else
					sleep(size * 300);				
				if (!endOfDay) {
					// arr.get(15) is read only when currTrans is true, so a single sale needs at
					// least 16 entries for this test. With fewer, the IndexOutOfBoundsException
					// goes to the multi-catch and no dialog appears. This worker never offers a
					// station copy.
					if (currTrans && !arr.get(15).equalsIgnoreCase("Transaction"))
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								alert = Util.alert("Success",
										"Transaction Successful", (Activity) ctx, new OnClickListener() {
											@Override
											public void onClick(View v) {
												alert.dismiss();
												Intent intent = new Intent(ctx, HomeActivity.class);
												ctx.startActivity(intent);
												((Activity) ctx).finish();
											}
										}, true);
							}
						});						
				} else {
					// End-of-day navigation runs directly on this worker thread, not through the
					// main Looper. ctx must be a DailySummaryActivity for the finish cast.
					Intent intent = new Intent(ctx, ReportActivity.class);
					ctx.startActivity(intent);
					((DailySummaryActivity) ctx).finish();
				}
			} catch (InterruptedException | IndexOutOfBoundsException e) {
			} finally {
				lock.release();
				HdxUtil.SetPrinterPower(0);
			}
			handler.sendMessage(handler.obtainMessage(ENABLE_BUTTON, 1, 0, null));
		}
	}

	/**
	 * Reads the static endOfDay set by its caller. It uses the same 15-string record layout as
	 * printSaleReceipt, and its end-of-day branch also empties the list in place.
	 */
	private static boolean aidlPrint(Context ctx, ArrayList<String> rInfoList) {
		// count is taken before the loop shrinks the list, so it stays fixed; for example, 30
		// entries print exactly two records.
		int count = rInfoList.size() / 15;
		if (endOfDay) {
			double amt = 0;
			for (int i = 0; i < count; i++) {
				amt += Double.parseDouble(rInfoList.get(10).replace(",", ""));
				if (i == 0) {
					AidlUtil.getInstance().printText(rInfoList.get(1), 26, false, true);
					AidlUtil.getInstance().printText(rInfoList.get(2), 26, true, true);
					AidlUtil.getInstance().printText(rInfoList.get(3), 26, true, true);
					AidlUtil.getInstance().printText(" ", 26, true, true);
				}
				AidlUtil.getInstance().printText("-----------------------------", 26, false, true);
				AidlUtil.getInstance().printText("Transaction ID: " + rInfoList.get(4), 26, false, false);
				AidlUtil.getInstance().printText("Date: " + rInfoList.get(5), 26, false, false);
				AidlUtil.getInstance().printText("Time: " + rInfoList.get(6), 26, false, false);
				AidlUtil.getInstance().printText("Odometer: " + rInfoList.get(7), 26, false, false);
				// Unlike printSaleReceipt's end-of-day records, these include the plate from index
				// 13 but no volume line. The per-record amount also has no currency prefix.
				AidlUtil.getInstance().printText("Plate Number: " + rInfoList.get(13), 26, false, false);
				AidlUtil.getInstance().printText("-----------------------------", 26, false, true);
				AidlUtil.getInstance().printText("Payment Mode: " + rInfoList.get(8), 26, false, false);
				AidlUtil.getInstance().printText("Product: " + rInfoList.get(9), 26, false, false);
				AidlUtil.getInstance().printText("-----------------------------", 26, false, true);
				AidlUtil.getInstance().printText("Total Amount: " + rInfoList.get(10), 26, false, false);
				AidlUtil.getInstance().printText("-----------------------------", 26, false, true);
				rInfoList.subList(0, 15).clear();
			}
			AidlUtil.getInstance().printText("-----------------------------", 26, false, true);
			AidlUtil.getInstance().printText("-----------------------------", 26, false, true);
			AidlUtil.getInstance().printText("Total Amount Sold: " + Constants.CURRENCY + " " + Util.decThousand(amt), 26, true, false);
			AidlUtil.getInstance().printText("-----------------------------", 26, false, true);
			AidlUtil.getInstance().printText("-----------------------------", 26, false, true);
		} else {
			AidlUtil.getInstance().printText(rInfoList.get(1), 26, false, true);
			AidlUtil.getInstance().printText(rInfoList.get(2), 26, true, true);
			AidlUtil.getInstance().printText(rInfoList.get(3), 26, true, true);
			AidlUtil.getInstance().printText(" ", 26, true, true);
			AidlUtil.getInstance().printText("Transaction ID: " + rInfoList.get(4), 26, false, false);
			AidlUtil.getInstance().printText("Date: " + rInfoList.get(5), 26, false, false);
			AidlUtil.getInstance().printText("Time: " + rInfoList.get(6), 26, false, false);
			AidlUtil.getInstance().printText("Odometer: " + rInfoList.get(7), 26, false, false);
			AidlUtil.getInstance().printText("Plate Number: " + rInfoList.get(13), 26, false, false);
			AidlUtil.getInstance().printText("-----------------------------", 26, false, true);
			AidlUtil.getInstance().printText("Payment Mode: " + rInfoList.get(8), 26, false, false);
			AidlUtil.getInstance().printText("Product: " + rInfoList.get(9), 26, false, false);
			AidlUtil.getInstance().printText("Total Amount: " + Constants.CURRENCY + " " + rInfoList.get(10), 26, false, false);
			AidlUtil.getInstance().printText("Total Volume: " + rInfoList.get(11) + " ltr(s)", 26, false, false);
			AidlUtil.getInstance().printText("-----------------------------", 26, false, true);
			AidlUtil.getInstance().printText("-----------------------------", 26, false, true);
		}
		AidlUtil.getInstance().lineWrap(2);
		AidlUtil.getInstance().printText("Thanks for using FuelDesk.", 26, false, true);
		AidlUtil.getInstance().printText("www.fueldesk.example", 26, false, true);
		AidlUtil.getInstance().printText("support@fueldesk.example", 26, false, true);
		AidlUtil.getInstance().printText("01-5550100-0", 26, false, true);
		AidlUtil.getInstance().lineWrap(3);
		// Returns true whenever it reaches the end. Nothing in it catches, so a missing index or
		// an unparsable amount propagates to printAIDLOthers and on to its caller.
		return true;
	}

	/**
	 * Shift-close layout on the AidlUtil route, using the same index map as printContentEOD. It
	 * has no try, so a list shorter than 9 entries throws out to AidlPrint's caller. No dialog and
	 * no navigation follow it.
	 */
	private static boolean aidlPrintEOD(Context ctx, ArrayList<String> rInfoList) {
		Boolean.parseBoolean(rInfoList.get(0));
		AidlUtil.getInstance().printText(rInfoList.get(1), 26, false, true);
		AidlUtil.getInstance().printText(rInfoList.get(2), 26, true, true);
		AidlUtil.getInstance().printText(rInfoList.get(3), 26, true, true);
		AidlUtil.getInstance().printText(" ", 26, true, true);
		AidlUtil.getInstance().printText("-----------------------------", 26, false, true);
		AidlUtil.getInstance().printText("Pump Name: " + rInfoList.get(8), 26, false, false);
		AidlUtil.getInstance().printText("Shift Start: " + rInfoList.get(4), 26, false, false);
		AidlUtil.getInstance().printText("Shift End: " + rInfoList.get(5), 26, false, false);
		AidlUtil.getInstance().printText("Total Amount: " + Constants.CURRENCY + rInfoList.get(6), 26, false, false);
		AidlUtil.getInstance().printText("Total Volume: " + rInfoList.get(7) + "ltrs", 26, false, false);
		AidlUtil.getInstance().printText("-----------------------------", 26, false, true);
		AidlUtil.getInstance().lineWrap(2);
		AidlUtil.getInstance().printText("Thanks for using FuelDesk.", 26, false, true);
		AidlUtil.getInstance().printText("www.fueldesk.example", 26, false, true);
		AidlUtil.getInstance().printText("support@fueldesk.example", 26, false, true);
		AidlUtil.getInstance().printText("01-5550100-0", 26, false, true);
		AidlUtil.getInstance().lineWrap(3);
		return true;
	}

	/**
	 * Tank-fill layout on the AidlUtil route, using printContent's index map. Start and end
	 * volumes print without a unit, and the discharged volume prints with " ltrs". The catch
	 * swallows any failure, so a short list prints only the lines before the first missing index,
	 * and callers still go on to their dialogs.
	 */
	private static void printAIDLContent(Context ctx, ArrayList<String> receiptInfo) {
		try {
			AidlUtil.getInstance().printText(receiptInfo.get(0), 26, false, true);
			AidlUtil.getInstance().printText(receiptInfo.get(11), 26, true, true);
			AidlUtil.getInstance().printText(" ", 26, true, true);
			AidlUtil.getInstance().printText(receiptInfo.get(1), 26, true, true);
			AidlUtil.getInstance().printText(receiptInfo.get(2), 26, true, true);
			AidlUtil.getInstance().printText(" ", 26, true, true);
			AidlUtil.getInstance().printText("Truck Plate Number: " + receiptInfo.get(3), 26, false, false);
			AidlUtil.getInstance().printText("Product: " + receiptInfo.get(4), 26, false, false);
			AidlUtil.getInstance().printText(" ", 26, false, false);
			AidlUtil.getInstance().printText("Date: " + receiptInfo.get(5), 26, false, false);
			AidlUtil.getInstance().printText("Filling Started: " + receiptInfo.get(6), 26, false, false);
			AidlUtil.getInstance().printText("Filling Ended: " + receiptInfo.get(7), 26, false, false);
			AidlUtil.getInstance().printText(" ", 26, false, false);
			AidlUtil.getInstance().printText("Start Volume: " + receiptInfo.get(8), 26, false, false);
			AidlUtil.getInstance().printText("End Volume: " + receiptInfo.get(9), 26, false, false);
			AidlUtil.getInstance().printText(" ", 26, false, false);
			AidlUtil.getInstance().printText("Discharged Volume: " + receiptInfo.get(10) + " ltrs", 26, false, false);
			AidlUtil.getInstance().printText("-----------------------------", 26, false, true);
			AidlUtil.getInstance().lineWrap(2);
			AidlUtil.getInstance().printText("Thanks for using FuelDesk.", 26, false, true);
			AidlUtil.getInstance().printText("www.fueldesk.example", 26, false, true);
			AidlUtil.getInstance().printText("support@fueldesk.example", 26, false, true);
			AidlUtil.getInstance().printText("01-5550100-0", 26, false, true);
			AidlUtil.getInstance().lineWrap(3);
		} catch (Exception e) {
		};
	}

	private static void printAIDLOthers(Context ctx, ArrayList<String> rInfoList) {
		// Must come before aidlPrint, which takes no flag parameter and branches on this static
		// field.
		endOfDay = Boolean.parseBoolean(rInfoList.get(0));
		aidlPrint(ctx, rInfoList);
		if (!endOfDay) {
			try {
				currTrans = Boolean.parseBoolean(rInfoList.get(12));
			} catch (IndexOutOfBoundsException e) {}
			// On a first copy, the OK button relabels the heading at index 1 from "Customer" to
			// "Station", blanks index 14 and prints again by calling this method recursively on
			// the main thread, where onClick runs. In that second call printed is true, so the
			// flow falls through to the success test instead of offering another station copy.
			if (!printed)
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						alert = Util.alert("Station's Copy",
								"Press Ok to print station's copy.", (Activity) ctx, new OnClickListener() {
									@Override
									public void onClick(View v) {
										alert.dismiss();
										printed = true;
										rInfoList.set(1, rInfoList.get(1).replace("Customer", "Station"));
										rInfoList.set(14, "");
										printAIDLOthers(ctx, rInfoList);
									}
								}, null);
					}
				});
			else if (currTrans && !rInfoList.get(15).equalsIgnoreCase("Transaction"))
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						alert = Util.alert("Success", "Transaction Successful.", (Activity) ctx, new OnClickListener() {
							@Override
							public void onClick(View v) {
								alert.dismiss();
								// Index 15 chooses the destination. "voucher" in any letter case
								// opens OneClickActivity, and anything else other than
								// "Transaction" opens SalesPumpActivity. ctx must be a
								// TransactionCoreActivity for the finish.
								Intent intent = rInfoList.get(15).equalsIgnoreCase("voucher") ? 
										new Intent(ctx, OneClickActivity.class) : new Intent(ctx, SalesPumpActivity.class);
								ctx.startActivity(intent);
								((TransactionCoreActivity)ctx).finish();
							}
						}, true);
					}
				});			
		} else {
			// End-of-day: aidlPrint has already consumed the records. Navigation runs on the
			// caller's thread, without a dialog.
			Intent intent = new Intent(ctx, ReportActivity.class);
			ctx.startActivity(intent);
			((DailySummaryActivity) ctx).finish();
		}
	}

	/**
	 * Two-copy tank-fill flow on the AidlUtil route. The OK button relabels index 11 from
	 * "Transporter" to "Station" and calls this method again. The success dialog follows only
	 * while currTrans is true.
	 */
	private static void printAIDLTankFill(Context ctx, ArrayList<String> rInfoList) {
		try {
			printAIDLContent(ctx, rInfoList);
			if (!printed)
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						alert = Util.alert("Station's Copy",
								"Press Ok to print station's copy.", (Activity) ctx, new OnClickListener() {
									@Override
									public void onClick(View v) {
										alert.dismiss();
										printed = true;
										rInfoList.set(11, rInfoList.get(11).replace("Transporter", "Station"));
										printAIDLTankFill(ctx, rInfoList);
									}
								}, null);
					}
				});
			else if (currTrans)
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						alert = Util.alert("Success", "Tank Filling Successful.", (Activity) ctx, new OnClickListener() {
							@Override
							public void onClick(View v) {
								alert.dismiss();
								Intent intent = new Intent(ctx, TankActivity.class);
								ctx.startActivity(intent);
								((TankFillDetailsActivity)ctx).finish();
							}
						}, true);
					}
				});			
		} catch (Exception e) {
		};
	}

	/**
	 * Prints a single copy. The success dialog is posted straight after printAIDLContent returns,
	 * and its button opens TankActivity and finishes ctx as a TankDetailsActivity.
	 */
	private static void printAIDLETrans(Context ctx, ArrayList<String> receiptInfo) {
		try {
			printAIDLContent(ctx, receiptInfo);		
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					alert = Util.alert("Success", "Transaction Successful.", (Activity) ctx, new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ctx, TankActivity.class);
							ctx.startActivity(intent);
							((TankDetailsActivity)ctx).finish();
						}
					}, true);
				}
			});			
		} catch (Exception e) {
		};
	}

	/**
	 * Builds the whole receipt as one PrintItemObj list and hands it to printDev.printText in a
	 * single call. The list is filled by an instance initializer (double braces), which runs
	 * during construction on the calling thread. The end-of-day records are therefore consumed
	 * from rInfoList before printText is invoked.
	 */
	private static boolean oPrint(AidlPrinter printDev, ArrayList<String> rInfoList){
		final int count = rInfoList.size() / 15;
		// The initializer can only capture effectively final locals. A one-element array lets it
		// still add to the total.
		final double[] amt = {0};
		// Copies the static flag into a local. The endOfDay field must already be set, as
		// printOOthers does from index 0.
		final boolean endOfDay = PrinterHandler.endOfDay;
		try {
			if (endOfDay) {		
				printDev.printText(new ArrayList<PrintItemObj>() {
					{
						for (int i = 0; i < count; i++) {
							amt[0] += Double.parseDouble(rInfoList.get(10).replace(",", ""));
							if (i == 0) {
								add(new PrintItemObj(rInfoList.get(1), 26, false, PrintItemObj.ALIGN.CENTER));
								add(new PrintItemObj(rInfoList.get(2), 26, true, PrintItemObj.ALIGN.CENTER));
								add(new PrintItemObj(rInfoList.get(3), 26, true, PrintItemObj.ALIGN.CENTER));
								add(new PrintItemObj(" ", 26, true, PrintItemObj.ALIGN.CENTER));
							}
							add(new PrintItemObj("-----------------------------", 26, false, PrintItemObj.ALIGN.CENTER));
							add(new PrintItemObj("Transaction ID: " + rInfoList.get(4), 26, false, PrintItemObj.ALIGN.LEFT));
							add(new PrintItemObj("Date: " + rInfoList.get(5), 26, false, PrintItemObj.ALIGN.LEFT));
							add(new PrintItemObj("Time: " + rInfoList.get(6), 26, false, PrintItemObj.ALIGN.LEFT));
							add(new PrintItemObj("Odometer: " + rInfoList.get(7), 26, false, PrintItemObj.ALIGN.LEFT));
							add(new PrintItemObj("Plate Number: " + rInfoList.get(13), 26, false, PrintItemObj.ALIGN.LEFT));
							add(new PrintItemObj("-----------------------------", 26, false, PrintItemObj.ALIGN.CENTER));
							add(new PrintItemObj("Payment Mode: " + rInfoList.get(8), 26, false, PrintItemObj.ALIGN.LEFT));
							add(new PrintItemObj("Product: " + rInfoList.get(9), 26, false, PrintItemObj.ALIGN.LEFT));
							add(new PrintItemObj("-----------------------------", 26, false, PrintItemObj.ALIGN.CENTER));
							add(new PrintItemObj("Total Amount: " + rInfoList.get(10), 26, false, PrintItemObj.ALIGN.LEFT));
							add(new PrintItemObj("-----------------------------", 26, false, PrintItemObj.ALIGN.CENTER));
							// For 31 entries, two records are added and 30 entries cleared,
							// leaving 1 in the caller's list.
							rInfoList.subList(0, 15).clear();
						}
						add(new PrintItemObj("-----------------------------", 26, false, PrintItemObj.ALIGN.CENTER));
						add(new PrintItemObj("-----------------------------", 26, false, PrintItemObj.ALIGN.CENTER));
						add(new PrintItemObj("Total Amount Sold: " + Constants.CURRENCY + " " + Util.decThousand(amt[0]), 26, true, PrintItemObj.ALIGN.LEFT));
						add(new PrintItemObj("-----------------------------", 26, false, PrintItemObj.ALIGN.CENTER));
						add(new PrintItemObj("-----------------------------", 26, false, PrintItemObj.ALIGN.CENTER));
						add(new PrintItemObj(" ", 26, false, PrintItemObj.ALIGN.CENTER, false, true,  20));
						add(new PrintItemObj("Thanks for using FuelDesk.", 26, false, PrintItemObj.ALIGN.CENTER));
						add(new PrintItemObj("www.fueldesk.example", 26, false, PrintItemObj.ALIGN.CENTER));
						add(new PrintItemObj("support@fueldesk.example", 26, false, PrintItemObj.ALIGN.CENTER));
						add(new PrintItemObj("01-5550100-0", 26, false, PrintItemObj.ALIGN.CENTER));
						add(new PrintItemObj(" ", 26, false, PrintItemObj.ALIGN.CENTER, false, true, 40));
					}
				}, new AidlPrinterListener.Stub() {
					// Both callbacks are empty. Whatever the printer reports through them is
					// dropped, and oPrint's return value does not reflect it.
					@Override
					public void onPrintFinish() throws RemoteException {
					}
					@Override
					public void onError(final int error) throws RemoteException {
					}
				});				
			} else {
				printDev.printText(new ArrayList<PrintItemObj>() {
					{
						add(new PrintItemObj(rInfoList.get(1), 26, false, PrintItemObj.ALIGN.CENTER));
						add(new PrintItemObj(rInfoList.get(2), 26, true, PrintItemObj.ALIGN.CENTER));
						add(new PrintItemObj(rInfoList.get(3), 26, true, PrintItemObj.ALIGN.CENTER));
						add(new PrintItemObj(" ", 26, true, PrintItemObj.ALIGN.CENTER));
						add(new PrintItemObj("Transaction ID: " + rInfoList.get(4), 26, false, PrintItemObj.ALIGN.LEFT));
						add(new PrintItemObj("Date: " + rInfoList.get(5), 26, false, PrintItemObj.ALIGN.LEFT));
						add(new PrintItemObj("Time: " + rInfoList.get(6), 26, false, PrintItemObj.ALIGN.LEFT));
						add(new PrintItemObj("Odometer: " + rInfoList.get(7), 26, false, PrintItemObj.ALIGN.LEFT));
						add(new PrintItemObj("Plate Number: " + rInfoList.get(13), 26, false, PrintItemObj.ALIGN.LEFT));
						add(new PrintItemObj("-----------------------------", 26, false, PrintItemObj.ALIGN.CENTER));
						add(new PrintItemObj("Payment Mode: " + rInfoList.get(8), 26, false, PrintItemObj.ALIGN.LEFT));
						add(new PrintItemObj("Product: " + rInfoList.get(9), 26, false, PrintItemObj.ALIGN.LEFT));
						add(new PrintItemObj("-----------------------------", 26, false, PrintItemObj.ALIGN.CENTER));
						add(new PrintItemObj("Total Amount: " + Constants.CURRENCY + " " + rInfoList.get(10), 26, false, PrintItemObj.ALIGN.LEFT));
						add(new PrintItemObj("Total Volume: " + rInfoList.get(11) + " ltr(s)", 26, false, PrintItemObj.ALIGN.LEFT));
						add(new PrintItemObj("-----------------------------", 26, false, PrintItemObj.ALIGN.CENTER));
						add(new PrintItemObj("-----------------------------", 26, false, PrintItemObj.ALIGN.CENTER));
						add(new PrintItemObj(" ", 26, false, PrintItemObj.ALIGN.CENTER, false, true, 20));
						add(new PrintItemObj("Thanks for using FuelDesk.", 26, false, PrintItemObj.ALIGN.CENTER));
						add(new PrintItemObj("www.fueldesk.example", 26, false, PrintItemObj.ALIGN.CENTER));
						add(new PrintItemObj("support@fueldesk.example", 26, false, PrintItemObj.ALIGN.CENTER));
						add(new PrintItemObj("01-5550100-0", 26, false, PrintItemObj.ALIGN.CENTER));
						add(new PrintItemObj(" ", 26, false, PrintItemObj.ALIGN.CENTER, false, true, 40));
					}
				}, new AidlPrinterListener.Stub() {
					@Override
					public void onPrintFinish() throws RemoteException {
					}
					@Override
					public void onError(final int error) throws RemoteException {
					}
				});
			}
		} catch (RemoteException e) {
		}
		// Also reached after a RemoteException from printText, because that catch is empty.
		return true;
	}

	/**
	 * Shift-close layout for the AidlPrinter route, using printContentEOD's index map and sent as
	 * one list. An index error in the initializer is not a RemoteException, so it reaches OPrint's
	 * caller.
	 */
	private static boolean oPrintEOD(Context ctx, AidlPrinter printDev, ArrayList<String> rInfoList) {
		Boolean.parseBoolean(rInfoList.get(0));
		try {
			printDev.printText(new ArrayList<PrintItemObj>() {
				{
					add(new PrintItemObj(rInfoList.get(1), 26, false, PrintItemObj.ALIGN.CENTER));
					add(new PrintItemObj(rInfoList.get(2), 26, true, PrintItemObj.ALIGN.CENTER));
					add(new PrintItemObj(rInfoList.get(3), 26, true, PrintItemObj.ALIGN.CENTER));
					add(new PrintItemObj(" ", 26, true, PrintItemObj.ALIGN.CENTER));
					add(new PrintItemObj("-----------------------------", 26, false, PrintItemObj.ALIGN.CENTER));				
					add(new PrintItemObj("Pump Name: " + rInfoList.get(8), 26, false, PrintItemObj.ALIGN.LEFT));
					add(new PrintItemObj("Shift Start: " + rInfoList.get(4), 26, false, PrintItemObj.ALIGN.LEFT));
					add(new PrintItemObj("Shift End: " + rInfoList.get(5), 26, false, PrintItemObj.ALIGN.LEFT));
					add(new PrintItemObj("Total Amount: " + Constants.CURRENCY + rInfoList.get(6), 26, false, PrintItemObj.ALIGN.LEFT));
					add(new PrintItemObj("Total Volume: " + rInfoList.get(7) + "ltrs", 26, false, PrintItemObj.ALIGN.LEFT));
					add(new PrintItemObj("-----------------------------", 26, false, PrintItemObj.ALIGN.CENTER));
					add(new PrintItemObj(" ", 26, false, PrintItemObj.ALIGN.CENTER, false, true, 20));
					add(new PrintItemObj("Thanks for using FuelDesk.", 26, false, PrintItemObj.ALIGN.CENTER));
					add(new PrintItemObj("www.fueldesk.example", 26, false, PrintItemObj.ALIGN.CENTER));
					add(new PrintItemObj("support@fueldesk.example", 26, false, PrintItemObj.ALIGN.CENTER));
					add(new PrintItemObj("01-5550100-0", 26, false, PrintItemObj.ALIGN.CENTER));
					add(new PrintItemObj(" ", 26, false, PrintItemObj.ALIGN.CENTER, false, true, 40));
				}
			}, new AidlPrinterListener.Stub() {
				@Override
				public void onPrintFinish() throws RemoteException {
				}
				@Override
				public void onError(final int error) throws RemoteException {
				}
			});
		} catch (RemoteException e) {
		}
		return true;
	}

	/**
	 * Tank-fill layout for the AidlPrinter route, using printContent's index map. A missing index
	 * throws from the list initializer before printText runs. This method's RemoteException catch
	 * does not take it, so it reaches the callers' catch (Exception).
	 */
	private static void printOContent(AidlPrinter printDev, ArrayList<String> receiptInfo) {
		try {
			printDev.printText(new ArrayList<PrintItemObj>() {
				{
					add(new PrintItemObj(receiptInfo.get(0), 26, false, PrintItemObj.ALIGN.CENTER));
					add(new PrintItemObj(receiptInfo.get(11), 26, true, PrintItemObj.ALIGN.CENTER));
					add(new PrintItemObj(" ", 26, true, PrintItemObj.ALIGN.CENTER));
					add(new PrintItemObj(receiptInfo.get(1), 26, true, PrintItemObj.ALIGN.CENTER));
					add(new PrintItemObj(receiptInfo.get(2), 26, true, PrintItemObj.ALIGN.CENTER));
					add(new PrintItemObj(" ", 26, true, PrintItemObj.ALIGN.CENTER));
					add(new PrintItemObj("Truck Plate Number: "+receiptInfo.get(3), 26, false, PrintItemObj.ALIGN.LEFT));
					add(new PrintItemObj("Product: "+receiptInfo.get(4), 26, false, PrintItemObj.ALIGN.LEFT));
					add(new PrintItemObj(" ", 26, false, PrintItemObj.ALIGN.LEFT));
					add(new PrintItemObj("Date: "+receiptInfo.get(5), 26, false, PrintItemObj.ALIGN.LEFT));									
					add(new PrintItemObj("Filling Started: "+receiptInfo.get(6), 26, false, PrintItemObj.ALIGN.LEFT));					
					add(new PrintItemObj("Filling Ended: "+receiptInfo.get(7), 26, false, PrintItemObj.ALIGN.LEFT));					
					add(new PrintItemObj(" ", 26, false, PrintItemObj.ALIGN.LEFT));
					add(new PrintItemObj("Start Volume: "+receiptInfo.get(8), 26, false, PrintItemObj.ALIGN.LEFT));					
					add(new PrintItemObj("End Volume: "+receiptInfo.get(9), 26, false, PrintItemObj.ALIGN.LEFT));					
					add(new PrintItemObj(" ", 26, false, PrintItemObj.ALIGN.LEFT));
					add(new PrintItemObj("Discharged Volume: "+receiptInfo.get(10)+" ltrs", 26, false, PrintItemObj.ALIGN.LEFT));
					add(new PrintItemObj("-----------------------------", 26, false, PrintItemObj.ALIGN.CENTER));
					add(new PrintItemObj(" ", 26, false, PrintItemObj.ALIGN.CENTER, false, true, 20));
					add(new PrintItemObj("Thanks for using FuelDesk.", 26, false, PrintItemObj.ALIGN.CENTER));
					add(new PrintItemObj("www.fueldesk.example", 26, false, PrintItemObj.ALIGN.CENTER));
					add(new PrintItemObj("support@fueldesk.example", 26, false, PrintItemObj.ALIGN.CENTER));
					add(new PrintItemObj("01-5550100-0", 26, false, PrintItemObj.ALIGN.CENTER));
					add(new PrintItemObj(" ", 26, false, PrintItemObj.ALIGN.CENTER, false, true, 40));
				}
			}, new AidlPrinterListener.Stub() {
				@Override
				public void onPrintFinish() throws RemoteException {
				}
				@Override
				public void onError(final int error) throws RemoteException {
				}
			});
		} catch (RemoteException e1) {
		};
	}

	/**
	 * Mirrors printAIDLOthers on the AidlPrinter route. Nothing here catches, so an index error
	 * from oPrint's initializer, or from the index 15 test evaluated on this thread, propagates to
	 * OPrint's caller.
	 */
	private static void printOOthers(Context ctx, AidlPrinter printerDev, ArrayList<String> rInfoList) {
		endOfDay = Boolean.parseBoolean(rInfoList.get(0));
		oPrint(printerDev, rInfoList);
		if (!endOfDay) {
			try {
				currTrans = Boolean.parseBoolean(rInfoList.get(12));
			} catch (IndexOutOfBoundsException e) {}
			if (!printed)
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						alert = Util.alert("Station's Copy",
								"Press Ok to print station's copy.", (Activity) ctx, new OnClickListener() {
									@Override
									public void onClick(View v) {
										alert.dismiss();
										printed = true;
										rInfoList.set(1, rInfoList.get(1).replace("Customer", "Station"));
										rInfoList.set(14, "");
										printOOthers(ctx, printerDev, rInfoList);
									}
								}, null);
					}
				});
			else if (currTrans && !rInfoList.get(15).equalsIgnoreCase("Transaction"))
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						alert = Util.alert("Success", "Transaction Successful.", (Activity) ctx, new OnClickListener() {
							@Override
							public void onClick(View v) {
								alert.dismiss();
								Intent intent = rInfoList.get(15).equalsIgnoreCase("voucher") ?
										new Intent(ctx, OneClickActivity.class) : new Intent(ctx, SalesPumpActivity.class);
								ctx.startActivity(intent);
								((TransactionCoreActivity)ctx).finish();
							}
						}, true);
					}
				});			
		} else {
			Intent intent = new Intent(ctx, ReportActivity.class);
			ctx.startActivity(intent);
			((DailySummaryActivity) ctx).finish();
		}
	}

	/**
	 * Two-copy tank-fill flow on the AidlPrinter route. The catch also takes the index errors
	 * thrown by printOContent's initializer, so a short list ends with no dialog.
	 */
	private static void printOTankFill(Context ctx, AidlPrinter printerDev, ArrayList<String> rInfoList) {
		try {
			printOContent(printerDev, rInfoList);
			if (!printed)
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						alert = Util.alert("Station's Copy",
								"Press Ok to print station's copy.", (Activity) ctx, new OnClickListener() {
									@Override
									public void onClick(View v) {
										alert.dismiss();
										printed = true;
										rInfoList.set(11, rInfoList.get(11).replace("Transporter", "Station"));
										printOTankFill(ctx, printerDev, rInfoList);
									}
								}, null);
					}
				});
			else if (currTrans)
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						alert = Util.alert("Success", "Tank Filling Successful.", (Activity) ctx, new OnClickListener() {
							@Override
							public void onClick(View v) {
								alert.dismiss();
								Intent intent = new Intent(ctx, TankActivity.class);
								ctx.startActivity(intent);
								((TankFillDetailsActivity)ctx).finish();
							}
						}, true);
					}
				});			
		} catch (Exception e) {
		};
	}

	/**
	 * Prints a single copy, then shows the success dialog. An index error from printOContent skips
	 * the dialog.
	 */
	private static void printOETrans(Context ctx, AidlPrinter printerDev, ArrayList<String> receiptInfo) {
		try {
			printOContent(printerDev, receiptInfo);		
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					alert = Util.alert("Success", "Transaction Successful.", (Activity) ctx, new OnClickListener() {
						@Override
						public void onClick(View v) {
							alert.dismiss();
							Intent intent = new Intent(ctx, TankActivity.class);
							ctx.startActivity(intent);
							((TankDetailsActivity)ctx).finish();
						}
					}, true);
				}
			});			
		} catch (Exception e) {
		};
	}

	// DorvoVan printer
	private static boolean nexPrint(Context ctx, Printer nexPrinterDev, ArrayList<String> rInfoList) {
		// Set to true by the listener when startPrint reports result 0. It is a one-element array
		// so that the anonymous listener can write to it.
		boolean[] cashSale = {false};
		nexPrinterDev.initPrinter();
		nexPrinterDev.setLetterSpacing(5);
		// The logo bitmap is decoded again from resources on every receipt.
		nexPrinterDev.appendImage(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.lg), AlignEnum.CENTER);
		nexPrinterDev.appendPrnStr(" ", fontBold, AlignEnum.CENTER);
		int size = rInfoList.size();
		int count = size / 15;
		// The end-of-day records here include both the plate and the volume, with the currency
		// before each amount. Like the other sale printers, it consumes the list 15 entries at a
		// time.
		if (endOfDay) {
			double amt = 0;
			for (int i = 0; i < count; i++) {
				amt += Double.parseDouble(rInfoList.get(10).replace(",", ""));
				if (i == 0) {					
					nexPrinterDev.appendPrnStr(rInfoList.get(1), fontNormal, AlignEnum.CENTER);
					nexPrinterDev.appendPrnStr(rInfoList.get(2), fontBold, AlignEnum.CENTER);
					nexPrinterDev.appendPrnStr(rInfoList.get(3), fontBold, AlignEnum.CENTER);
					nexPrinterDev.appendPrnStr(" ", fontBold, AlignEnum.CENTER);
				}
				nexPrinterDev.appendPrnStr("-----------------------------", fontSmall, AlignEnum.CENTER);
				nexPrinterDev.appendPrnStr("Transaction ID: " + rInfoList.get(4), fontNormal, AlignEnum.LEFT);
				nexPrinterDev.appendPrnStr("Date: " + rInfoList.get(5), fontNormal, AlignEnum.LEFT);
				nexPrinterDev.appendPrnStr("Time: " + rInfoList.get(6), fontNormal, AlignEnum.LEFT);
				nexPrinterDev.appendPrnStr("Odometer: " + rInfoList.get(7), fontNormal, AlignEnum.LEFT);
				nexPrinterDev.appendPrnStr("Plate Number: " + rInfoList.get(13), fontNormal, AlignEnum.LEFT);
				nexPrinterDev.appendPrnStr("-----------------------------", fontSmall, AlignEnum.CENTER);
				nexPrinterDev.appendPrnStr("Payment Mode: " + rInfoList.get(8), fontNormal, AlignEnum.LEFT);
				nexPrinterDev.appendPrnStr("Product: " + rInfoList.get(9), fontNormal, AlignEnum.LEFT);
				nexPrinterDev.appendPrnStr("-----------------------------", fontSmall, AlignEnum.CENTER);
				nexPrinterDev.appendPrnStr("Total Amount: " + Constants.CURRENCY + " " + rInfoList.get(10), fontNormal, AlignEnum.LEFT);
				nexPrinterDev.appendPrnStr("Total Volume: " + rInfoList.get(11) + " ltr(s)", fontNormal, AlignEnum.LEFT);
				nexPrinterDev.appendPrnStr("-----------------------------", fontSmall, AlignEnum.CENTER);
				rInfoList.subList(0, 15).clear();
			}
			nexPrinterDev.appendPrnStr("-----------------------------", fontSmall, AlignEnum.CENTER);
			nexPrinterDev.appendPrnStr("-----------------------------", fontSmall, AlignEnum.CENTER);
			nexPrinterDev.appendPrnStr("Total Amount Sold: " + Constants.CURRENCY + " " + Util.decThousand(amt), fontBold, AlignEnum.LEFT);
			nexPrinterDev.appendPrnStr("-----------------------------", fontSmall, AlignEnum.CENTER);
			nexPrinterDev.appendPrnStr("-----------------------------", fontSmall, AlignEnum.CENTER);
		} else {
			nexPrinterDev.appendPrnStr(rInfoList.get(1), fontNormal, AlignEnum.CENTER);
			nexPrinterDev.appendPrnStr(rInfoList.get(2), fontBold, AlignEnum.CENTER);
			nexPrinterDev.appendPrnStr(rInfoList.get(3), fontBold, AlignEnum.CENTER);
			nexPrinterDev.appendPrnStr(" ", fontBold, AlignEnum.CENTER);
			nexPrinterDev.appendPrnStr("Transaction ID: " + rInfoList.get(4), fontNormal, AlignEnum.LEFT);
			nexPrinterDev.appendPrnStr("Date: " + rInfoList.get(5), fontNormal, AlignEnum.LEFT);
			nexPrinterDev.appendPrnStr("Time: " + rInfoList.get(6), fontNormal, AlignEnum.LEFT);
			nexPrinterDev.appendPrnStr("Odometer: " + rInfoList.get(7), fontNormal, AlignEnum.LEFT);
			nexPrinterDev.appendPrnStr("Plate Number: " + rInfoList.get(13), fontNormal, AlignEnum.LEFT);
			nexPrinterDev.appendPrnStr("-----------------------------", fontSmall, AlignEnum.CENTER);
			nexPrinterDev.appendPrnStr("Payment Mode: " + rInfoList.get(8), fontNormal, AlignEnum.LEFT);
			nexPrinterDev.appendPrnStr("Product: " + rInfoList.get(9), fontNormal, AlignEnum.LEFT);
			nexPrinterDev.appendPrnStr("Total Amount: " + Constants.CURRENCY + " " + rInfoList.get(10), fontNormal, AlignEnum.LEFT);
			nexPrinterDev.appendPrnStr("Total Volume: " + rInfoList.get(11) + " ltr(s)", fontNormal, AlignEnum.LEFT);
			nexPrinterDev.appendPrnStr("-----------------------------", fontSmall, AlignEnum.CENTER);
			nexPrinterDev.appendPrnStr("-----------------------------", fontSmall, AlignEnum.CENTER);
		}
		nexPrinterDev.appendPrnStr("Thanks for using FuelDesk.", fontNormal, AlignEnum.CENTER);
		nexPrinterDev.appendPrnStr("www.fueldesk.example", fontNormal, AlignEnum.CENTER);
		nexPrinterDev.appendPrnStr("support@fueldesk.example", fontNormal, AlignEnum.CENTER);
		nexPrinterDev.appendPrnStr("01-5550100-0", fontNormal, AlignEnum.CENTER);

		// Starts at 1, and the listener counts it down once, whatever the result.
		CountDownLatch printDone = new CountDownLatch(1);
		nexPrinterDev.startPrint(true, new OnPrintListener() {
			@Override
			public void onPrintResult(final int ret) {
				if (ret == 0) 
					cashSale[0] = true;
				printDone.countDown();
			}
		});

		// Blocks the calling thread, checking once a second, and returns only after the listener
		// has reported a result; the return value is true only for result 0.
		while (printDone.getCount() > 0)
			try {
				// An interrupt is swallowed and the wait continues, so interrupting the caller
				// does not end it.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}

		return cashSale[0];
	}

	/**
	 * Shift-close layout for the Printer route, using printContentEOD's index map. It blocks on
	 * the listener the same way nexPrint does, so DorvoVanPrint with type 5 does not return until
	 * the printer reports.
	 */
	private static boolean nexPrintEOD(Context ctx, Printer nexPrinterDev, ArrayList<String> rInfoList) {
		Boolean.parseBoolean(rInfoList.get(0));
		boolean[] cashSale = {false};
		nexPrinterDev.initPrinter();
		nexPrinterDev.setLetterSpacing(5);
		nexPrinterDev.appendImage(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.lg), AlignEnum.CENTER);
		nexPrinterDev.appendPrnStr(" ", fontBold, AlignEnum.CENTER);
		nexPrinterDev.appendPrnStr(rInfoList.get(1), fontNormal, AlignEnum.CENTER);
		nexPrinterDev.appendPrnStr(rInfoList.get(2), fontBold, AlignEnum.CENTER);
		nexPrinterDev.appendPrnStr(rInfoList.get(3), fontBold, AlignEnum.CENTER);
		nexPrinterDev.appendPrnStr(" ", fontBold, AlignEnum.CENTER);
		nexPrinterDev.appendPrnStr("-----------------------------", fontSmall, AlignEnum.CENTER);
		nexPrinterDev.appendPrnStr("Pump Name: " + rInfoList.get(8), fontNormal, AlignEnum.LEFT);
		nexPrinterDev.appendPrnStr("Shift Start: " + rInfoList.get(4), fontNormal, AlignEnum.LEFT);
		nexPrinterDev.appendPrnStr("Shift End: " + rInfoList.get(5), fontNormal, AlignEnum.LEFT);
		nexPrinterDev.appendPrnStr("Total Amount: " + Constants.CURRENCY + " " + rInfoList.get(6), fontNormal, AlignEnum.LEFT);
		nexPrinterDev.appendPrnStr("Total Volume: " + rInfoList.get(7) + " ltr(s)", fontNormal, AlignEnum.LEFT);
		nexPrinterDev.appendPrnStr("-----------------------------", fontSmall, AlignEnum.CENTER);
		nexPrinterDev.appendPrnStr("Thanks for using FuelDesk.", fontNormal, AlignEnum.CENTER);
		nexPrinterDev.appendPrnStr("www.fueldesk.example", fontNormal, AlignEnum.CENTER);
		nexPrinterDev.appendPrnStr("support@fueldesk.example", fontNormal, AlignEnum.CENTER);
		nexPrinterDev.appendPrnStr("01-5550100-0", fontNormal, AlignEnum.CENTER);

		CountDownLatch printDone = new CountDownLatch(1);
		nexPrinterDev.startPrint(true, new OnPrintListener() {
			@Override
			public void onPrintResult(final int ret) {
				if (ret == 0) 
					cashSale[0] = true;
				printDone.countDown();
			}
		});

		while (printDone.getCount() > 0)
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}

		return cashSale[0];
	}

	/**
	 * Tank-fill layout for the Printer route. Unlike nexPrint, its listener is empty and it
	 * returns right after startPrint without waiting for onPrintResult. Its catch swallows any
	 * error, so callers go on to their dialogs either way.
	 */
	private static void printNexContent(Context ctx, Printer nexPrinterDev, ArrayList<String> receiptInfo) {
		try {
			nexPrinterDev.initPrinter();
			nexPrinterDev.setLetterSpacing(5);
			nexPrinterDev.appendImage(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.lg), AlignEnum.CENTER);
			nexPrinterDev.appendPrnStr(" ", fontBold, AlignEnum.CENTER);
			nexPrinterDev.appendPrnStr(receiptInfo.get(0), fontNormal, AlignEnum.CENTER);
			nexPrinterDev.appendPrnStr(receiptInfo.get(11), fontBold, AlignEnum.CENTER);
			nexPrinterDev.appendPrnStr("", fontNormal, AlignEnum.CENTER);
			nexPrinterDev.appendPrnStr(receiptInfo.get(1), fontBold, AlignEnum.CENTER);
			nexPrinterDev.appendPrnStr(receiptInfo.get(2), fontBold, AlignEnum.CENTER);
			nexPrinterDev.appendPrnStr(" ", fontNormal, AlignEnum.CENTER);
			nexPrinterDev.appendPrnStr("Truck Plate Number: "+receiptInfo.get(3), fontNormal, AlignEnum.LEFT);
			nexPrinterDev.appendPrnStr("Product: "+receiptInfo.get(4), fontNormal, AlignEnum.LEFT);
			nexPrinterDev.appendPrnStr("", fontNormal, AlignEnum.LEFT);
			nexPrinterDev.appendPrnStr("Date: "+receiptInfo.get(5), fontNormal, AlignEnum.LEFT);									
			nexPrinterDev.appendPrnStr("Filling Started: "+receiptInfo.get(6), fontNormal, AlignEnum.LEFT);					
			nexPrinterDev.appendPrnStr("Filling Ended: "+receiptInfo.get(7), fontNormal, AlignEnum.LEFT);					
			nexPrinterDev.appendPrnStr("", fontNormal, AlignEnum.LEFT);
			nexPrinterDev.appendPrnStr("Start Volume: "+receiptInfo.get(8) + " ltrs", fontNormal, AlignEnum.LEFT);					
			nexPrinterDev.appendPrnStr("End Volume: "+receiptInfo.get(9) + " ltrs", fontNormal, AlignEnum.LEFT);					
			nexPrinterDev.appendPrnStr("", fontNormal, AlignEnum.LEFT);
			nexPrinterDev.appendPrnStr("Discharged Volume: "+receiptInfo.get(10)+" ltrs", fontBold, AlignEnum.LEFT);
			nexPrinterDev.appendPrnStr("-----------------------------", fontSmall, AlignEnum.CENTER);
			nexPrinterDev.appendPrnStr("Thanks for using FuelDesk.", fontNormal, AlignEnum.CENTER);
			nexPrinterDev.appendPrnStr("www.fueldesk.example", fontNormal, AlignEnum.CENTER);
			nexPrinterDev.appendPrnStr("support@fueldesk.example", fontNormal, AlignEnum.CENTER);
			nexPrinterDev.appendPrnStr("01-5550100-0", fontNormal, AlignEnum.CENTER);

			nexPrinterDev.startPrint(true, new OnPrintListener() {
				@Override
				public void onPrintResult(final int ret) {

				}
			});
		} catch (Exception e) {
		};
	}

	private static void printOthers(Context ctx, Printer nexPrinterDev, ArrayList<String> rInfoList) {
		endOfDay = Boolean.parseBoolean(rInfoList.get(0));
		// nexPrint blocks until the printer reports, so the thread that called this method is held
		// for the whole print.
		nexPrint(ctx, nexPrinterDev, rInfoList);
		if (!endOfDay) {
			try {
				currTrans = Boolean.parseBoolean(rInfoList.get(12));
			} catch (IndexOutOfBoundsException e) {}
			if (!printed)
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						alert = Util.alert("Station's Copy",
								"Press Ok to print station's copy.", (Activity) ctx, new OnClickListener() {
									@Override
									public void onClick(View v) {
										alert.dismiss();
										printed = true;
										rInfoList.set(1, rInfoList.get(1).replace("Customer", "Station"));
										rInfoList.set(14, "");
										// onClick runs on the main thread, and the reprint passes
										// through nexPrint's blocking wait, so the reprint is
										// moved to a new thread.
										new Thread(new Runnable() {
											@Override
											public void run() {
												printOthers(ctx, nexPrinterDev, rInfoList);
											}
										}).start();
									}
								}, null);
					}
				});
			else if (currTrans && !rInfoList.get(15).equalsIgnoreCase("Transaction"))
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						alert = Util.alert("Success", "Transaction Successful.", (Activity) ctx, new OnClickListener() {
							@Override
							public void onClick(View v) {
								alert.dismiss();
								// Unlike the AidlUtil and AidlPrinter routes, this route always
								// opens SalesPumpActivity. Index 15 is read only for the
								// "Transaction" test.
								Intent intent = new Intent(ctx, SalesPumpActivity.class);
								ctx.startActivity(intent);
								((TransactionCoreActivity)ctx).finish();
							}
						}, true);
					}
				});				
		} else {
			Intent intent = new Intent(ctx, ReportActivity.class);
			ctx.startActivity(intent);
			((DailySummaryActivity) ctx).finish();
		}
	}

	/**
	 * Two-copy tank-fill flow on the Printer route. The reprint runs inside onClick on the main
	 * thread, and it returns promptly there because printNexContent does not wait for the printer.
	 */
	private static void printTankFill(Context ctx, Printer nexPrinterDev, ArrayList<String> rInfoList) {
		try {
			printNexContent(ctx, nexPrinterDev, rInfoList);
			if (!printed)
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						alert = Util.alert("Station's Copy",
								"Press Ok to print station's copy.", (Activity) ctx, new OnClickListener() {
									@Override
									public void onClick(View v) {
										printed = true;
										rInfoList.set(11, rInfoList.get(11).replace("Transporter", "Station"));
										printTankFill(ctx, nexPrinterDev, rInfoList);
									}
								}, null);
					}
				});
			else if (currTrans)
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						alert = Util.alert("Success", "Tank Filling Successful.", (Activity) ctx, new OnClickListener() {
							@Override
							public void onClick(View v) {
								alert.dismiss();
								Intent intent = new Intent(ctx, TankActivity.class);
								ctx.startActivity(intent);
								((TankFillDetailsActivity)ctx).finish();
							}
						}, true);
					}
				});			
		} catch (Exception e) {
		};
	}

	/**
	 * Prints a single copy, then shows the success dialog. printNexContent swallows its own
	 * failures, so the dialog is posted whether or not anything printed.
	 */
	private static void printETrans(Context ctx, Printer nexPrinterDev, ArrayList<String> receiptInfo) {
		try {
			printNexContent(ctx, nexPrinterDev, receiptInfo);		
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					alert = Util.alert("Success", "Transaction Successful.", (Activity) ctx, new OnClickListener() {
						@Override
						public void onClick(View v) {
							alert.dismiss();
							Intent intent = new Intent(ctx, TankActivity.class);
							ctx.startActivity(intent);
							((TankDetailsActivity)ctx).finish();
						}
					}, true);
				}
			});			
		} catch (Exception e) {
		};
	}
	// end DorvoVan printer

	public static void DorvoVanPrint(Context ctx, Printer nexPrinterDev, ArrayList<String> rInfoList, int type) {
		// Each call resets printed, so every job begins as a first copy. Types 1, 3, 4 and 5
		// print, while 2 and any other value do nothing. The work runs on the caller's thread, and
		// types 1 and 5 block it in nexPrint or nexPrintEOD until the printer reports.
		printed = false;
		switch (type) {
		case PRINT_OTHERS:
			printOthers(ctx, nexPrinterDev, rInfoList);
			break;
		case ENABLE_BUTTON:
			break;
		case PRINT_TANK_FILL:
			printTankFill(ctx, nexPrinterDev, rInfoList);
			break;
		case PRINT_E_TRANS:
			printETrans(ctx, nexPrinterDev, rInfoList);
			break;
		case PRINT_CLOSE:
			nexPrintEOD(ctx, nexPrinterDev, rInfoList);
			break;
		}
	}

	/**
	 * Same dispatch as DorvoVanPrint, printed through AidlUtil.
	 */
	public static void AidlPrint(Context ctx, ArrayList<String> rInfoList, int type) {
		// Runs on the caller's thread. A shift close (5) prints with no dialog or navigation.
		// Exceptions from aidlPrint or aidlPrintEOD reach the caller, while types 3 and 4 swallow
		// theirs.
		printed = false;
		switch (type) {
		case PRINT_OTHERS:
			printAIDLOthers(ctx, rInfoList);
			break;
		case ENABLE_BUTTON:
			break;
		case PRINT_TANK_FILL:
			printAIDLTankFill(ctx, rInfoList);
			break;
		case PRINT_E_TRANS:
			printAIDLETrans(ctx, rInfoList);
			break;
		case PRINT_CLOSE:
			aidlPrintEOD(ctx, rInfoList);
			break;
		}
	}

	/**
	 * Same dispatch as DorvoVanPrint, printed through the given AidlPrinter.
	 */
	public static void OPrint(Context ctx, AidlPrinter printDev, ArrayList<String> rInfoList, int type) {
		// Types 3 and 4 swallow their errors in printOTankFill and printOETrans. Types 1 and 5 let
		// index errors reach the caller.
		printed = false;
		switch (type) {
		case PRINT_OTHERS:
			printOOthers(ctx, printDev, rInfoList);
			break;
		case ENABLE_BUTTON:
			break;
		case PRINT_TANK_FILL:
			printOTankFill(ctx, printDev, rInfoList);
			break;
		case PRINT_E_TRANS:
			printOETrans(ctx, printDev, rInfoList);
			break;
		case PRINT_CLOSE:
			oPrintEOD(ctx, printDev, rInfoList);
			break;
		}
	}

	/**
	 * Pause that ignores interruption. Within the class, only PrinterPowerOnAndWaitReady calls it,
	 * because the worker threads' sleep calls bind to Thread.sleep.
	 */
	private void sleep(int ms) {
		try { Thread.sleep(ms); } catch (Exception e) {}
	}
	void PrinterPowerOff() { HdxUtil.SetPrinterPower(0); }
	/**
	 * Powers on, then waits 500 ms, half the 1 s that the worker threads wait after their own
	 * power-on.
	 */
	void PrinterPowerOnAndWaitReady() {
		HdxUtil.SetPrinterPower(1);
		sleep(500);
	}
}
