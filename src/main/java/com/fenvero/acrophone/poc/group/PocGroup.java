/*
 * Holds one group entry: a flag byte, an int id, an alias as raw bytes with its own length byte,
 * and a name string. Both constructors allocate the alias buffer, so getwGrpAlias returns an array
 * rather than null until a caller replaces it.
 */
package com.fenvero.acrophone.poc.group;

public class PocGroup {

	private byte wDgnaFlag;
	private int wGrpSSi;
	private byte wGrpAliasLen;
	private byte[] wGrpAlias;
	private String wGrpName;

	public PocGroup() {
		// The buffer is 32 bytes, but wGrpAliasLen is stored apart and never checked against it,
		// so readers must bound by both.
		byte[] grpAlias=new byte[32];
		this.setwGrpAlias(grpAlias);
	}

	public PocGroup(byte wDgnaFlag, int wGrpSSi) {
		super();
		this.wDgnaFlag = wDgnaFlag;
		this.wGrpSSi = wGrpSSi;
		byte[] grpAlias=new byte[32];
		this.setwGrpAlias(grpAlias);
	}

	public byte getwDgnaFlag() {
		return wDgnaFlag;
	}

	public void setwDgnaFlag(byte wDgnaFlag) {
		this.wDgnaFlag = wDgnaFlag;
	}

	public int getwGrpSSi() {
		return wGrpSSi;
	}

	public void setwGrpSSi(int wGrpSSi) {
		this.wGrpSSi = wGrpSSi;
	}

	public byte getwGrpAliasLen() {
		return wGrpAliasLen;
	}

	public void setwGrpAliasLen(byte wGrpAliasLen) {
		this.wGrpAliasLen = wGrpAliasLen;
	}

	public byte[] getwGrpAlias() {
		return wGrpAlias;
	}

	/**
	 * Stores the reference, so the caller and this object share one array.
	 */
	public void setwGrpAlias(byte[] wGrpAlias) {
		this.wGrpAlias = wGrpAlias;
	}

	public String getwGrpName() {
		return wGrpName;
	}

	public void setwGrpName(String wGrpName) {
		this.wGrpName = wGrpName;
	}

}
