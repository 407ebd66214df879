/*
 * Holds XML request bodies as string templates, with the '#'-delimited tokens that are meant to be
 * substituted in each one. Each template has a NewDataSet root, then an inline XML Schema whose
 * root element is named SCHEMA_VERSION_ followed by the version token, then data rows, and always
 * ends with a User row carrying the username and password. The token constants at the top are the
 * exact strings that occur inside the templates, so replacing a constant's text in a template
 * fills that slot. The class only stores text and performs no substitution or escaping itself.
 */
package com.telverio.connector;

/**
 * Holds only static strings and no methods, so all filling of tokens happens outside this class by
 * text replacement.
 */
public final class RequestTemplate {
	/**
	 * Each token is the field name wrapped in '#'. #USERNAME# occurs twice in every template, once
	 * as Squadra Owner and once as User Nome, so a replace-all is needed to fill both; replacing
	 * only the first match would leave the User row unfilled.
	 */
	public static String USERNAME = "#USERNAME#";
	/**
	 * Occurs once per template, inside User/Password, as plain element text.
	 */
	public static String PASSWORD = "#PASSWORD#";
	/**
	 * Fills Squadra/Nome in REGISTER_TEAM, SEND_TEAM, SEND_MERCATO and SEND_GUESTBOOK; READ_DATA's
	 * Squadra row has no Nome element, so this token does not appear there.
	 */
	public static String NOMESQUADRA = "#NOMESQUADRA#";
	/**
	 * Used only by SEND_TEAM's Squadra/Modulo; REGISTER_TEAM sends an empty Modulo element instead
	 * of this token.
	 */
	public static String MODULO = "#MODULO#";
	/**
	 * Names the first player row in SEND_TEAM; rows 2 to 25 use #G2_NOME# through #G25_NOME#,
	 * which follow the same pattern but have no constant here, so they must be built from the slot
	 * number to be replaced.
	 */
	public static String G1_NOME = "#G1_NOME#";
	/**
	 * Role of the first player row, paired with G1_NOME inside the same Giocatore element; roles
	 * for slots 2 to 25 follow the #Gn_RUOLO# pattern.
	 */
	public static String G1_RUOLO = "#G1_RUOLO#";
	/**
	 * Becomes the suffix of an element name rather than text content, so the value must be legal
	 * inside an XML name; for example, 3 yields SCHEMA_VERSION_3. SEND_TEAM contains it twice, in
	 * the outer schema and in the nested Giocatori schema, so both must be replaced.
	 */
	public static String SCHEMA_VERSION = "#SCHEMA_VERSION#";
	/**
	 * Appears only in REGISTER_TEAM; the schema types Maglia as xs:int, so the substituted text
	 * should be an integer. SEND_TEAM, SEND_MERCATO, SEND_GUESTBOOK and READ_DATA hard-code Maglia
	 * as 0.
	 */
	public static String MAGLIA = "#MAGLIA#";
	/**
	 * Appears only in SEND_GUESTBOOK as the Commento element text, so the value must be valid XML
	 * character data to keep the body well-formed.
	 */
	public static String COMMENTO = "#COMMENTO#";
	/**
	 * Appears only in SEND_MERCATO as Asta/Giocatore, a string column in the schema.
	 */
	public static String GIOCATORE = "#GIOCATORE#";
	/**
	 * Appears only in SEND_MERCATO as Asta/Offerta, which the schema declares as xs:int, so the
	 * value should be an integer string.
	 */
	public static String OFFERTA = "#OFFERTA#";

	/**
	 * Sends a Squadra row with owner, name and Maglia, plus an empty Modulo, followed by the User
	 * credentials. The schema also declares Giocatori for Squadra and Credito for User, but the
	 * data rows leave both out. It needs USERNAME, NOMESQUADRA, MAGLIA, PASSWORD and
	 * SCHEMA_VERSION filled.
	 */
	public static String REGISTER_TEAM = "<?xml version=\"1.0\" standalone=\"yes\"?><NewDataSet>"
			+ "<xs:schema id=\"NewDataSet\" xmlns=\"\" "
			+ "xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" "
			+ "xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\"><xs:element name=\"SCHEMA_VERSION_#SCHEMA_VERSION#\""
			+ " msdata:IsDataSet=\"true\" msdata:UseCurrentLocale=\"true\"><xs:complexType><xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\"><xs:element name=\"Squadra\">"
			+ "<xs:complexType><xs:sequence><xs:element name=\"Owner\" type=\"xs:string\" minOccurs=\"0\" /><xs:element name=\"Nome\" type=\"xs:string\" minOccurs=\"0\" />"
			+ "<xs:element name=\"Maglia\" type=\"xs:int\" minOccurs=\"0\" /><xs:element name=\"Modulo\" type=\"xs:string\" minOccurs=\"0\" />"
			+ "<xs:element name=\"Giocatori\" msdata:DataType=\"System.Data.DataTable, System.Data, Version=2.0.0.0, Culture=neutral, PublicKeyToken=b77a5c561934e089\""
			+ " type=\"xs:anyType\" minOccurs=\"0\" /></xs:sequence></xs:complexType></xs:element><xs:element name=\"User\"><xs:complexType><xs:sequence><xs:element name=\"Nome\" type=\"xs:string\" minOccurs=\"0\" />"
			+ "<xs:element name=\"Password\" type=\"xs:string\" minOccurs=\"0\" /><xs:element name=\"Credito\" type=\"xs:int\" minOccurs=\"0\" /></xs:sequence></xs:complexType>"
			+ "</xs:element></xs:choice></xs:complexType></xs:element></xs:schema><Squadra><Owner>#USERNAME#</Owner><Nome>#NOMESQUADRA#</Nome><Maglia>#MAGLIA#</Maglia>" +
			"<Modulo /></Squadra><User><Nome>#USERNAME#</Nome><Password>#PASSWORD#</Password></User></NewDataSet>";
	
	/**
	 * Sends a full squad: the Squadra row carries owner, name, Modulo and a fixed Maglia of 0, and
	 * its Giocatori element embeds a second schema, with Giocatore as MainDataTable, followed by a
	 * diffgram of exactly 25 Giocatore rows. Every row is marked as inserted and has id GiocatoreN
	 * with rowOrder N-1, e.g. Giocatore1 is rowOrder 0 and Giocatore25 is rowOrder 24. Rows carry
	 * only Nome and Ruolo; the other declared columns are omitted, and several of them (V, AG, A,
	 * E, R, RP, RS, AS) have schema defaults. All 50 player tokens must be replaced.
	 */
	public static String SEND_TEAM = "<?xml version=\"1.0\" standalone=\"yes\"?><NewDataSet><xs:schema id=\"NewDataSet\" xmlns=\"\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\">"
			+ "<xs:element name=\"SCHEMA_VERSION_#SCHEMA_VERSION#\" msdata:IsDataSet=\"true\" msdata:UseCurrentLocale=\"true\"><xs:complexType><xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\"><xs:element name=\"Squadra\"><xs:complexType><xs:sequence><xs:element name=\"Owner\" type=\"xs:string\" minOccurs=\"0\" />"
			+ "<xs:element name=\"Nome\" type=\"xs:string\" minOccurs=\"0\" /><xs:element name=\"Maglia\" type=\"xs:int\" minOccurs=\"0\" /><xs:element name=\"Modulo\" type=\"xs:string\" minOccurs=\"0\" />"
			+ "<xs:element name=\"Giocatori\" msdata:DataType=\"System.Data.DataTable, System.Data, Version=2.0.0.0, Culture=neutral, PublicKeyToken=b77a5c561934e089\" type=\"xs:anyType\" minOccurs=\"0\" />"
			+ "</xs:sequence></xs:complexType></xs:element><xs:element name=\"User\"><xs:complexType><xs:sequence><xs:element name=\"Nome\" type=\"xs:string\" minOccurs=\"0\" />"
			+ "<xs:element name=\"Password\" type=\"xs:string\" minOccurs=\"0\" /><xs:element name=\"Credito\" type=\"xs:int\" minOccurs=\"0\" /></xs:sequence></xs:complexType>"
			+ "</xs:element></xs:choice></xs:complexType></xs:element></xs:schema><Squadra><Owner>#USERNAME#</Owner><Nome>#NOMESQUADRA#</Nome><Maglia>0</Maglia><Modulo>#MODULO#</Modulo><Giocatori>"
			+ "<xs:schema id=\"NewDataSet\" xmlns=\"\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\"><xs:element name=\"SCHEMA_VERSION_#SCHEMA_VERSION#\" msdata:IsDataSet=\"true\" msdata:MainDataTable=\"Giocatore\" msdata:UseCurrentLocale=\"true\">"
			+ "<xs:complexType><xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\"><xs:element name=\"Giocatore\"><xs:complexType><xs:sequence><xs:element name=\"Nome\" type=\"xs:string\" minOccurs=\"0\" /><xs:element name=\"Squadra\" type=\"xs:string\" minOccurs=\"0\" />"
			+ "<xs:element name=\"Ruolo\" type=\"xs:string\" minOccurs=\"0\" /><xs:element name=\"V\" type=\"xs:float\" default=\"0\" minOccurs=\"0\" /><xs:element name=\"FV\" type=\"xs:float\" minOccurs=\"0\" /><xs:element name=\"GF\" type=\"xs:int\" minOccurs=\"0\" /><xs:element name=\"GS\" type=\"xs:int\" minOccurs=\"0\" />"
			+ "<xs:element name=\"AG\" type=\"xs:int\" default=\"0\" minOccurs=\"0\" /><xs:element name=\"A\" type=\"xs:boolean\" default=\"false\" minOccurs=\"0\" /><xs:element name=\"E\" type=\"xs:boolean\" default=\"false\" minOccurs=\"0\" /><xs:element name=\"R\" type=\"xs:int\" default=\"0\" minOccurs=\"0\" />"
			+ "<xs:element name=\"RP\" type=\"xs:int\" default=\"0\" minOccurs=\"0\" /><xs:element name=\"RS\" type=\"xs:int\" default=\"0\" minOccurs=\"0\" /><xs:element name=\"AS\" type=\"xs:int\" default=\"0\" minOccurs=\"0\" /><xs:element name=\"Note\" type=\"xs:string\" minOccurs=\"0\" />"
			+ "</xs:sequence></xs:complexType></xs:element></xs:choice></xs:complexType></xs:element></xs:schema><diffgr:diffgram xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\" xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\"><DocumentElement><Giocatore diffgr:id=\"Giocatore1\" "
			+ "msdata:rowOrder=\"0\" diffgr:hasChanges=\"inserted\"><Nome>#G1_NOME#</Nome><Ruolo>#G1_RUOLO#</Ruolo></Giocatore><Giocatore diffgr:id=\"Giocatore2\" msdata:rowOrder=\"1\" diffgr:hasChanges=\"inserted\">"
			+ "<Nome>#G2_NOME#</Nome><Ruolo>#G2_RUOLO#</Ruolo></Giocatore><Giocatore diffgr:id=\"Giocatore3\" msdata:rowOrder=\"2\" diffgr:hasChanges=\"inserted\"><Nome>#G3_NOME#</Nome><Ruolo>#G3_RUOLO#</Ruolo>"
			+ "</Giocatore><Giocatore diffgr:id=\"Giocatore4\" msdata:rowOrder=\"3\" diffgr:hasChanges=\"inserted\"><Nome>#G4_NOME#</Nome><Ruolo>#G4_RUOLO#</Ruolo></Giocatore><Giocatore diffgr:id=\"Giocatore5\" msdata:rowOrder=\"4\" diffgr:hasChanges=\"inserted\">"
			+ "<Nome>#G5_NOME#</Nome><Ruolo>#G5_RUOLO#</Ruolo></Giocatore><Giocatore diffgr:id=\"Giocatore6\" msdata:rowOrder=\"5\" diffgr:hasChanges=\"inserted\"><Nome>#G6_NOME#</Nome><Ruolo>#G6_RUOLO#</Ruolo></Giocatore>"
			+ "<Giocatore diffgr:id=\"Giocatore7\" msdata:rowOrder=\"6\" diffgr:hasChanges=\"inserted\"><Nome>#G7_NOME#</Nome><Ruolo>#G7_RUOLO#</Ruolo></Giocatore><Giocatore diffgr:id=\"Giocatore8\" msdata:rowOrder=\"7\" diffgr:hasChanges=\"inserted\">"
			+ "<Nome>#G8_NOME#</Nome><Ruolo>#G8_RUOLO#</Ruolo></Giocatore><Giocatore diffgr:id=\"Giocatore9\" msdata:rowOrder=\"8\" diffgr:hasChanges=\"inserted\"><Nome>#G9_NOME#</Nome><Ruolo>#G9_RUOLO#</Ruolo></Giocatore>"
			+ "<Giocatore diffgr:id=\"Giocatore10\" msdata:rowOrder=\"9\" diffgr:hasChanges=\"inserted\"><Nome>#G10_NOME#</Nome><Ruolo>#G10_RUOLO#</Ruolo></Giocatore><Giocatore diffgr:id=\"Giocatore11\" msdata:rowOrder=\"10\" diffgr:hasChanges=\"inserted\">"
			+ "<Nome>#G11_NOME#</Nome><Ruolo>#G11_RUOLO#</Ruolo></Giocatore><Giocatore diffgr:id=\"Giocatore12\" msdata:rowOrder=\"11\" diffgr:hasChanges=\"inserted\"><Nome>#G12_NOME#</Nome><Ruolo>#G12_RUOLO#</Ruolo></Giocatore>"
			+ "<Giocatore diffgr:id=\"Giocatore13\" msdata:rowOrder=\"12\" diffgr:hasChanges=\"inserted\"><Nome>#G13_NOME#</Nome><Ruolo>#G13_RUOLO#</Ruolo></Giocatore><Giocatore diffgr:id=\"Giocatore14\" msdata:rowOrder=\"13\" diffgr:hasChanges=\"inserted\">"
			+ "<Nome>#G14_NOME#</Nome><Ruolo>#G14_RUOLO#</Ruolo></Giocatore><Giocatore diffgr:id=\"Giocatore15\" msdata:rowOrder=\"14\" diffgr:hasChanges=\"inserted\"><Nome>#G15_NOME#</Nome><Ruolo>#G15_RUOLO#</Ruolo></Giocatore>"
			+ "<Giocatore diffgr:id=\"Giocatore16\" msdata:rowOrder=\"15\" diffgr:hasChanges=\"inserted\"><Nome>#G16_NOME#</Nome><Ruolo>#G16_RUOLO#</Ruolo></Giocatore><Giocatore diffgr:id=\"Giocatore17\" msdata:rowOrder=\"16\" diffgr:hasChanges=\"inserted\">"
			+ "<Nome>#G17_NOME#</Nome><Ruolo>#G17_RUOLO#</Ruolo></Giocatore><Giocatore diffgr:id=\"Giocatore18\" msdata:rowOrder=\"17\" diffgr:hasChanges=\"inserted\"><Nome>#G18_NOME#</Nome><Ruolo>#G18_RUOLO#</Ruolo></Giocatore>"
			+ "<Giocatore diffgr:id=\"Giocatore19\" msdata:rowOrder=\"18\" diffgr:hasChanges=\"inserted\"><Nome>#G19_NOME#</Nome><Ruolo>#G19_RUOLO#</Ruolo></Giocatore><Giocatore diffgr:id=\"Giocatore20\" msdata:rowOrder=\"19\" diffgr:hasChanges=\"inserted\">"
			+ "<Nome>#G20_NOME#</Nome><Ruolo>#G20_RUOLO#</Ruolo></Giocatore><Giocatore diffgr:id=\"Giocatore21\" msdata:rowOrder=\"20\" diffgr:hasChanges=\"inserted\"><Nome>#G21_NOME#</Nome><Ruolo>#G21_RUOLO#</Ruolo></Giocatore>"
			+ "<Giocatore diffgr:id=\"Giocatore22\" msdata:rowOrder=\"21\" diffgr:hasChanges=\"inserted\"><Nome>#G22_NOME#</Nome><Ruolo>#G22_RUOLO#</Ruolo></Giocatore><Giocatore diffgr:id=\"Giocatore23\" msdata:rowOrder=\"22\" diffgr:hasChanges=\"inserted\">"
			+ "<Nome>#G23_NOME#</Nome><Ruolo>#G23_RUOLO#</Ruolo></Giocatore><Giocatore diffgr:id=\"Giocatore24\" msdata:rowOrder=\"23\" diffgr:hasChanges=\"inserted\"><Nome>#G24_NOME#</Nome><Ruolo>#G24_RUOLO#</Ruolo></Giocatore>"
			+ "<Giocatore diffgr:id=\"Giocatore25\" msdata:rowOrder=\"24\" diffgr:hasChanges=\"inserted\"><Nome>#G25_NOME#</Nome><Ruolo>#G25_RUOLO#</Ruolo></Giocatore></DocumentElement></diffgr:diffgram></Giocatori></Squadra><User><Nome>#USERNAME#</Nome><Password>#PASSWORD#</Password></User></NewDataSet>";

	/**
	 * Sends an Asta row with only Giocatore and Offerta, alongside a Squadra row (owner, name,
	 * Maglia 0) and the User credentials. The schema declares further Asta columns (Squadra,
	 * Ruolo, Chiamato Da, Ultimo Rilancio, Scadenza) that are not sent. The _x0020_ sequences in
	 * those names encode spaces inside XML element names.
	 */
	public static String SEND_MERCATO = "<?xml version=\"1.0\" standalone=\"yes\"?><NewDataSet><xs:schema id=\"NewDataSet\" xmlns=\"\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\"><xs:element name=\"SCHEMA_VERSION_#SCHEMA_VERSION#\" msdata:IsDataSet=\"true\" msdata:UseCurrentLocale=\"true\"><xs:complexType><xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\"><xs:element name=\"Squadra\"><xs:complexType><xs:sequence><xs:element name=\"Owner\" type=\"xs:string\" minOccurs=\"0\" /><xs:element name=\"Nome\" type=\"xs:string\" minOccurs=\"0\" /><xs:element name=\"Maglia\" type=\"xs:int\" minOccurs=\"0\" /><xs:element name=\"Modulo\" type=\"xs:string\" minOccurs=\"0\" /><xs:element name=\"Giocatori\" msdata:DataType=\"System.Data.DataTable, System.Data, Version=2.0.0.0, Culture=neutral, PublicKeyToken=b77a5c561934e089\" type=\"xs:anyType\" minOccurs=\"0\" /></xs:sequence></xs:complexType></xs:element><xs:element name=\"Asta\"><xs:complexType><xs:sequence><xs:element name=\"Giocatore\" type=\"xs:string\" minOccurs=\"0\" /><xs:element name=\"Squadra\" type=\"xs:string\" minOccurs=\"0\" /><xs:element name=\"Ruolo\" type=\"xs:string\" minOccurs=\"0\" /><xs:element name=\"Chiamato_x0020_Da\" type=\"xs:string\" minOccurs=\"0\" /><xs:element name=\"Ultimo_x0020_Rilancio\" type=\"xs:string\" minOccurs=\"0\" /><xs:element name=\"Scadenza\" type=\"xs:dateTime\" minOccurs=\"0\" /><xs:element name=\"Offerta\" type=\"xs:int\" minOccurs=\"0\" /></xs:sequence></xs:complexType></xs:element><xs:element name=\"User\"><xs:complexType><xs:sequence><xs:element name=\"Nome\" type=\"xs:string\" minOccurs=\"0\" /><xs:element name=\"Password\" type=\"xs:string\" minOccurs=\"0\" /><xs:element name=\"Credito\" type=\"xs:int\" minOccurs=\"0\" /></xs:sequence></xs:complexType></xs:element></xs:choice></xs:complexType></xs:element></xs:schema><Squadra><Owner>#USERNAME#</Owner><Nome>#NOMESQUADRA#</Nome><Maglia>0</Maglia></Squadra><Asta><Giocatore>#GIOCATORE#</Giocatore><Offerta>#OFFERTA#</Offerta></Asta><User><Nome>#USERNAME#</Nome><Password>#PASSWORD#</Password></User></NewDataSet>";
	
	/**
	 * Sends a GuestBook row holding only Commento. Its declared Owner and Data columns are left
	 * out, and the Squadra row and User credentials have the same shape as in SEND_MERCATO.
	 */
	public static String SEND_GUESTBOOK = "<?xml version=\"1.0\" standalone=\"yes\"?><NewDataSet><xs:schema id=\"NewDataSet\" xmlns=\"\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\"><xs:element name=\"SCHEMA_VERSION_#SCHEMA_VERSION#\" msdata:IsDataSet=\"true\" msdata:UseCurrentLocale=\"true\"><xs:complexType><xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\"><xs:element name=\"Squadra\"><xs:complexType><xs:sequence><xs:element name=\"Owner\" type=\"xs:string\" minOccurs=\"0\" /><xs:element name=\"Nome\" type=\"xs:string\" minOccurs=\"0\" /><xs:element name=\"Maglia\" type=\"xs:int\" minOccurs=\"0\" /><xs:element name=\"Modulo\" type=\"xs:string\" minOccurs=\"0\" /><xs:element name=\"Giocatori\" msdata:DataType=\"System.Data.DataTable, System.Data, Version=2.0.0.0, Culture=neutral, PublicKeyToken=b77a5c561934e089\" type=\"xs:anyType\" minOccurs=\"0\" /></xs:sequence></xs:complexType></xs:element><xs:element name=\"GuestBook\"><xs:complexType><xs:sequence><xs:element name=\"Owner\" type=\"xs:string\" minOccurs=\"0\" /><xs:element name=\"Data\" type=\"xs:dateTime\" minOccurs=\"0\" /><xs:element name=\"Commento\" type=\"xs:string\" minOccurs=\"0\" /></xs:sequence></xs:complexType></xs:element><xs:element name=\"User\"><xs:complexType><xs:sequence><xs:element name=\"Nome\" type=\"xs:string\" minOccurs=\"0\" /><xs:element name=\"Password\" type=\"xs:string\" minOccurs=\"0\" /><xs:element name=\"Credito\" type=\"xs:int\" minOccurs=\"0\" /></xs:sequence></xs:complexType></xs:element></xs:choice></xs:complexType></xs:element></xs:schema><Squadra><Owner>#USERNAME#</Owner><Nome>#NOMESQUADRA#</Nome><Maglia>0</Maglia></Squadra><GuestBook><Commento>#COMMENTO#</Commento></GuestBook><User><Nome>#USERNAME#</Nome><Password>#PASSWORD#</Password></User></NewDataSet>";
	
	/**
	 * Carries the smallest set of tokens: only USERNAME, PASSWORD and SCHEMA_VERSION. The Squadra
	 * row has just Owner and a Maglia of 0, with no team name or Modulo, so it identifies the team
	 * by owner alone.
	 */
	public static String READ_DATA = "<?xml version=\"1.0\" standalone=\"yes\"?><NewDataSet><xs:schema id=\"NewDataSet\" xmlns=\"\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\"><xs:element name=\"SCHEMA_VERSION_#SCHEMA_VERSION#\" msdata:IsDataSet=\"true\" msdata:UseCurrentLocale=\"true\"><xs:complexType><xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\"><xs:element name=\"Squadra\"><xs:complexType><xs:sequence><xs:element name=\"Owner\" type=\"xs:string\" minOccurs=\"0\" /><xs:element name=\"Nome\" type=\"xs:string\" minOccurs=\"0\" /><xs:element name=\"Maglia\" type=\"xs:int\" minOccurs=\"0\" /><xs:element name=\"Modulo\" type=\"xs:string\" minOccurs=\"0\" /><xs:element name=\"Giocatori\" msdata:DataType=\"System.Data.DataTable, System.Data, Version=2.0.0.0, Culture=neutral, PublicKeyToken=b77a5c561934e089\" type=\"xs:anyType\" minOccurs=\"0\" /></xs:sequence></xs:complexType></xs:element><xs:element name=\"User\"><xs:complexType><xs:sequence><xs:element name=\"Nome\" type=\"xs:string\" minOccurs=\"0\" /><xs:element name=\"Password\" type=\"xs:string\" minOccurs=\"0\" /><xs:element name=\"Credito\" type=\"xs:int\" minOccurs=\"0\" /></xs:sequence></xs:complexType></xs:element></xs:choice></xs:complexType></xs:element></xs:schema><Squadra><Owner>#USERNAME#</Owner><Maglia>0</Maglia></Squadra><User><Nome>#USERNAME#</Nome><Password>#PASSWORD#</Password></User></NewDataSet>";	
}
