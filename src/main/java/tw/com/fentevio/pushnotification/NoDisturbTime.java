/*
 * Holds a quiet-hours window as start and end hours, in 24-hour form.
 */
package tw.com.fentevio.pushnotification;

public class NoDisturbTime
{
	// 遊戲免打擾時段
	public int m_iFromHour = 0; // 從何時開始
	public int m_iToHour = 0; // 到何時結束
	
	public NoDisturbTime( int from, int to )
	{
		m_iFromHour = from;
		m_iToHour = to;
	}
}
