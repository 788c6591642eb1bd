/*
 * Holds the thirty texts of one language, which load fills from a DataInputStream with one readUTF
 * for each field.
 */
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The texts of one language, read from /<code>.dat (one writeUTF a field, in the order below).
 */
public class TextBundle
{
	public String menuStart, menuSettings, menuHelp, menuCredits, exitLabel, backLabel;
	public String ghostTypeLabel, timerLabel, languageLabel, choiceOne, choiceTwo, choiceThree, choiceFour, choiceFive;
	public String introText, bodyText, footerText, helpPart1, helpPart2, helpPart3, helpPart4, helpPart5;
	public String aboutPart1, aboutPart2, aboutPart3, aboutPart4, aboutPart5, aboutPart6, aboutPart7, aboutPart8;

	/**
	 * The reads follow the stream's field order, so moving a line here gives its field the text
	 * meant for a neighbour. If the stream ends early, readUTF throws EOFException and the later
	 * fields keep their old values. Any data after the thirtieth string is left unread.
	 */
	public void load(DataInputStream dis) throws IOException
	{
		menuStart = dis.readUTF();
		menuSettings = dis.readUTF();
		menuHelp = dis.readUTF();
		menuCredits = dis.readUTF();
		exitLabel = dis.readUTF();
		backLabel = dis.readUTF();
		ghostTypeLabel = dis.readUTF();
		timerLabel = dis.readUTF();
		languageLabel = dis.readUTF();
		choiceOne = dis.readUTF();
		choiceTwo = dis.readUTF();
		choiceThree = dis.readUTF();
		choiceFour = dis.readUTF();
		choiceFive = dis.readUTF();
		introText = dis.readUTF();
		bodyText = dis.readUTF();
		footerText = dis.readUTF();
		helpPart1 = dis.readUTF();
		helpPart2 = dis.readUTF();
		helpPart3 = dis.readUTF();
		helpPart4 = dis.readUTF();
		helpPart5 = dis.readUTF();
		aboutPart1 = dis.readUTF();
		aboutPart2 = dis.readUTF();
		aboutPart3 = dis.readUTF();
		aboutPart4 = dis.readUTF();
		aboutPart5 = dis.readUTF();
		aboutPart6 = dis.readUTF();
		aboutPart7 = dis.readUTF();
		aboutPart8 = dis.readUTF();
	}
}
