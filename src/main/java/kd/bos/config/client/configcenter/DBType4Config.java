/*
 * Enumerates the supported persistence databases, each paired with a numeric code and a display
 * name.
 */
package kd.bos.config.client.configcenter;

/**
 * 持久层数据库配置
 */

public enum DBType4Config {

	MYSQL(2,"MySQL"),ORACLE(0,"Oracle"),POSTGRES(1,"PostgresSQL"),DM(3,"DM"),GS(4,"Gauss"),SQL_SERVER(6,"SQLServer"),
	DERBY(10,"Derby"), GAUSSDB(14, "GaussDB"), KINGBASE(15,"Kingbase"),VASTBASE(16,"Vastbase"), TDSQL(17,"TDsql"),
	GBASE(18,"Gbase"), TIDB(19,"TiDB"),YASHANDB(20,"YashanDB"), OCEAN_BASE_ORACLE(21,"Oceanbase_Oracle")
    ;
	/**
	 * The codes are not in declaration order and skip values; MYSQL is declared first but has code
	 * 2. Use getType rather than ordinal().
	 */
	private int type;
	private String name;

	private DBType4Config(int type, String name) {
		this.name = name;
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}
}
