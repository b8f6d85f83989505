package com.taltetec.G4100.a.updates;

import com.taltetec.G4100.Aplicacion;

import com.taltetec.G4100.crypto.AesCipher;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.report.DeviceUtils;

import java.io.Serializable;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppConfig implements Serializable {
	public LongValue serverInfo;
	public NumericValue tenant;
	public TextValue info;
	public NumericValue agentCode;
	public String entryNotice;
	public String apiUrl;
	public int dbType;
	public String dbUrl;
	public String dbPort;
	public String dbUser;
	public String dbPassword;
	public String dbName;
	public int cloudType;
	public String ftpUrl;
	public String ftpUser;
	public String ftpPassword;
	public String awsRegion;
	public String awsBucket;
	public String awsPrefix;
	public String awsKeyId;
	public String awsKeySecret;
	public HashSet modules = new HashSet();
	/**
	 * Guest mode: no agent record has this installation's agent code, so the session runs as agent
	 * 0 and windows that keep per-user data (the shortcut desktop) ask which user they are for. Set
	 * by StartupTask once the agent is looked up.
	 */
	public static boolean guestMode = false;

	/** The installation's id (serverInfo), sent with the requests signed for the vendor's services. */
	public Long getInstallationId() {
		return serverInfo.value();
	}

	/** The id this workstation gives a payment terminal when it opens a session: its local id (idlocal.dat). */
	public String getTerminalId() {
		return Aplicacion.reportPath;
	}

	public boolean loadConfig(boolean sync) {
		if (this.agentCode == null) {
			try {
				String encrypted = AgentApiClient.loginWithMfa(this.tenant.getNumber(), sync, Aplicacion.jarFileName.substring(6, 14) + DeviceUtils.platformName().toUpperCase());
				String config = AesCipher.decrypt(encrypted);
				JSONObject data = new JSONObject(config);
				this.agentCode = new NumericValue(data.getLong("codAgente"));
				this.entryNotice = data.getString("avisoEntrada");
				this.apiUrl = data.getString("urlAPI");
				this.dbType = data.getInt("tipoBD");
				this.dbUrl = data.getString("urlBD");
				this.dbPort = data.getString("portBD");
				this.dbUser = data.getString("userBD");
				this.dbPassword = data.getString("passBD");
				this.dbName = data.getString("bdBD");
				this.cloudType = data.getInt("tipoNube");
				this.ftpUrl = data.getString("urlFTP");
				this.ftpUser = data.getString("userFTP");
				this.ftpPassword = data.getString("passFTP");
				this.awsRegion = data.getString("awsRegion");
				this.awsBucket = data.getString("awsBucket");
				this.awsPrefix = data.getString("awsPrefix");
				this.awsKeyId = data.getString("awsKeyId");
				this.awsKeySecret = data.getString("awsKeySecret");
				JSONArray modules = new JSONArray(data.getString("modulos"));
				this.modules.clear();

				for(int i = 0; i < modules.length(); ++i) {
					this.modules.add(modules.getString(i));
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		return true;
	}
}
