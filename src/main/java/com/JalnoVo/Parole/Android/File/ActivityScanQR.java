/*
 * Takes a QR payload either from the launch intent's data or, if none was given, from ScanStarter
 * on the first resume, then dispatches it by type: 1 imports a token and starts a session, 2
 * imports identities into the open account, 3 forwards an account token as request 1220, and 11
 * answers a sync request. All processing happens in onResume, where pendingScan holds the payload
 * across detours to the master-copy screen or B38 creation. The masterOpened and b38Opened flags
 * limit each detour to one attempt. An invalid or unhandled payload shows a toast and ends the
 * activity.
 */
package com.JalnoVo.Parole.Android.File;

import android.os.Bundle;
import android.widget.Toast;

import common.lib.model.IdConverter;
import common.lib.util.Bytes;
import core.tools.text.StringUtils;

import com.JalnoVo.Parole.Account;
import com.JalnoVo.Parole.Android.AppSession;
import com.JalnoVo.Parole.Android.B38.ActivityB38Create;
import com.JalnoVo.Parole.Android.B38.ActivityB38Master;
import com.JalnoVo.Parole.Android.Mail.IdentImporter;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Android.Prefs;
import com.JalnoVo.Parole.Android.Sync.SyncMessage;
import com.JalnoVo.TreeData.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Activity для сканирования QR и импорта полученых данных.
 */
public final class ActivityScanQR extends ActivityQR {
  /**
   * Payload type code routed to handleSync.
   */
  private final byte syncType = 11;

  @Override
  protected boolean isAccountRequired() {
    return false;
  }

  /**
   * Receives the ersatz value from onToken, but only when both token and ersatz are non-empty.
   */
  private String pendingToken;
  private QrPayload pendingScan;

  private final Account getTree() {
    return ParoleActivity.account;
  }

  private final AppSession getStore() {
    return ParoleActivity.session;
  }

  private final void launchStarter() {
    new ParoleActivity.ItemAction() {
      @Override
      protected void run(ParoleActivity.ActionTarget starter) {
        starter.showStart();
      }
    };
  }

  /**
   * Requires type 2, a valid payload and an open account; the importer's run result becomes the
   * return value. After a successful import, a scan from the launch intent (keepOpen) shows the
   * start screen, while any other scan finishes.
   */
  private boolean handleIdentity(QrPayload scan) {
    if (scan.getType() != 2)
      return false;
    if (!scan.isValid())
      return false;
    if (getAccount() == null) {
      return false;
    }
    if (!getAccount().isOpen())
      return false;
    ArrayList items = new ArrayList();
    return new IdentImporter(menuHandler, scan.getData(), getTree(), items) {
      @Override
      protected void onDone() {
        if (!isSuccess())
          return;
        if (nothingFound())
          Toast.makeText(getDialogContext(), R.string.aumt_notFound, Toast.LENGTH_SHORT).show();
        else
          Toast.makeText(getDialogContext(), R.string.asq_identAdded, Toast.LENGTH_LONG).show();
        if (!keepOpen)
          finish();
        else
          launchStarter();
      }
    }.run();
  }

  /**
   * Returns false for unknown types, which makes onResume show the invalid toast and finish.
   */
  private boolean handleScan(QrPayload scan) {
    if (!scan.isValid())
      return false;
    byte type = scan.getType();
    if (type == 1) {
      return importToken(scan);
    }

    if (type == 3) {
      // это токен учетной записи: используем такой токен
      ActivityUseKontoToken.UseDto dto = new ActivityUseKontoToken.UseDto();
      dto.token.set(scan.getData());
      startRequest(1220, dto);
      finish();
      return true;
    }
    if (type == 2)
      return handleIdentity(scan);
    if (type == syncType)
      return handleSync(scan);
    return false;
  }

  /**
   * False only until the first resume; after that, each resume processes pendingScan instead of
   * starting a scanner.
   */
  private boolean started;

  /**
   * Set only for payloads that arrive with the launch intent.
   */
  private boolean keepOpen;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_scan_qr);
    QrPayload scan = new QrPayload(getIntent() != null ? getIntent().getData() : null);
    if (scan.isValid()) {
      started = true;
      pendingScan = scan;
      keepOpen = true;
    }
  }

  private boolean masterOpened;
  private boolean b38Opened;

  /**
   * Trace: a payload needing a master copy when none exists sets masterOpened, starts the master
   * screen and keeps pendingScan; the next resume skips the detour even if there is still no
   * master.
   */
  @Override
  protected void onResume() {
    super.onResume();
    if (started) {
      QrPayload scan = pendingScan;
      if (scan == null) {
        finish();
        return;
      }
      if (!scan.isValid()) {
        Toast.makeText(this, R.string.asq_invalid, Toast.LENGTH_LONG).show();
        finish();
        return;
      }

      if (scan.needsMaster() && !new ParoleActivity.DocumentFinder().hasMaster() && !masterOpened) { // потребуется мастер-копия?
        masterOpened = true;
        startTask(ActivityB38Master.class, null);
        return; // после возврата продолжим
      }
      // Cleared before handling so a later resume does not run it twice; handleSync may store it
      // again.
      pendingScan = null;
      if (!handleScan(scan)) {
        Toast.makeText(this, R.string.asq_invalid, Toast.LENGTH_LONG).show();
        finish();
      }
    } else {
      started = true;
      new ScanStarter(this);
    }
  }

  private void startParole(String systemId, String secret) {
    // The setting is multiplied by 1000 and truncated, so 2.5 becomes 2500.
    int ms = (int) (1000F * Prefs.AppSettings.paroleTime.get());
    getStore().start(systemId, secret, ms, false, true);
    new ParoleActivity.ItemAction() {
      @Override
      protected void run(ParoleActivity.ActionTarget starter) {
        starter.showUnlocked();
      }
    };
  }

  private boolean importToken(final QrPayload scan) {
    if (scan.getType() != 1)
      return false;
    if (!scan.isValid())
      return false;
    // The token importer works on the app's internal files directory.
    File intDir = getDialogContext().getFilesDir();

    new TokenImporter(getDialogContext(), intDir.getAbsolutePath()) {
      @Override
      protected void copySettings(Account dst, Account src) {
        if (dst == null || src == null)
          return;
        // Gives the destination account's entry for the source account's id the password carried
        // in the scan.
        dst.getEntry(src.getId()).setPassword(scan.getPassword());
      }

      @Override
      protected void onCancel() {
        finish();
      }

      @Override
      protected boolean needsPassword() {
        return scan.getPassword() != null; // удостоверимся с паролем
      }

      @Override
      protected void onImported() {
        startSession();
      }

      @Override
      protected void onFinished(boolean stop) {
        finish();
      }

      @Override
      protected void onToken(String token, String ersatz) {
        if (StringUtils.isNullOrEmpty(token) || StringUtils.isNullOrEmpty(ersatz))
          return;
        pendingToken = ersatz;
      }

      // Without a system id no session starts and false is returned.
      private boolean startSession() {
        String systemId = getSystemId();
        if (systemId != null) {
          startParole(systemId, scan.getPassword());
          return true;
        }
        return false;
      }
    }.start(scan.getData(), null);
    return true;
  }

  private boolean handleSync(QrPayload scan) {
    if (scan.getType() != syncType)
      return false;
    if (getAccount() == null || !getAccount().isOpen())
      return false;
    if (getAccount().getB38Store() == null)
      return false;
    // If B38 is still missing after a reload, the scan is kept and B38 creation starts once; the
    // next resume retries, and ends the scan when B38 creation was left without one.
    if (!getAccount().hasB38()) {
      reloadB38();
      if (!getAccount().hasB38()) {
        if (b38Opened) {
          finish();
          return true;
        }
        b38Opened = true;
        pendingScan = scan;
        startTask(ActivityB38Create.class, null);
        return true;
      }
    }
    // Only version 1 requests are answered; others count as unhandled.
    SyncMessage request = new SyncMessage(scan.getData());
    if (request.version != 1)
      return false;
    byte[] payload = request.createPayload(getAccount());
    byte[] remoteCheck = IdConverter.toBytes(getAccount().getId());
    byte[] localCheck = IdConverter.toBytes(getAccount().getLocalReplik().getId());
    // The reply is the payload, then the account id bytes, then the local replica id bytes, in
    // that order.
    byte[] encData = Bytes.concat(new byte[][]{payload, remoteCheck, localCheck});
    request.send(getAccount(), encData);
    finish();
    return true;
  }
}
