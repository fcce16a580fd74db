/*
 * Static translation table: each English string maps to four translations. getText picks one of
 * them by the current locale string, which starts as the device default and can be changed with
 * setLocaleStr. A missing key, a null locale or any other locale gives back the English text.
 */
package com.dorrara.android.language;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MText {

	/**
	 * Locale.toString gives forms like "zh_TW" or "en_US"; only exact matches of the supported
	 * tags translate, so a value with extra parts such as a script suffix falls back to English.
	 */
	private static String mLocale = Locale.getDefault().toString();

	// English text -> { zh_TW / zh_HK, zh_CN, ja_JP, ko_KR }
	private static final Map<String, String[]> texts = new HashMap<String, String[]>();

	static {
		put("All the data may be earse after logout!", "登出後所有資料可能會被清除！", "登出后所有数据可能会被清除！", "ログアウト後、すべてのデータが消去される場合があります！", "로그아웃하면 모든 데이터가 삭제될 수 있습니다!");
		put("Are you sure to logout?", "確定要登出嗎？", "确定要登出吗？", "ログアウトしますか？", "로그아웃하시겠습니까?");
		put("Cancel", "取消", "取消", "キャンセル", "취소");
		put("Caution", "注意", "注意", "注意", "주의");
		put("Check unfinish transaction", "查詢未完成交易", "查询未完成交易", "未完了の取引を確認", "미완료 거래 확인");
		put("Confirm", "確定", "确定", "確認", "확인");
		put("Customer Service", "客戶服務", "客户服务", "カスタマーサービス", "고객 센터");
		put("Dorrara Code", "Dorrara 序號", "Dorrara 序号", "Dorrara コード", "Dorrara 코드");
		put("More", "更多", "更多", "その他", "더보기");
		put("MyCard Billing", "MyCard 小額付款", "MyCard 小额付款", "MyCard キャリア決済", "MyCard 휴대폰 결제");
		put("MyCard Member", "MyCard 會員", "MyCard 会员", "MyCard 会員", "MyCard 회원");
		put("MyCard PrePaid Card", "MyCard 點數卡", "MyCard 点数卡", "MyCard プリペイドカード", "MyCard 선불카드");
		put("Network Problem! Please try again later!", "網路問題！請稍後再試！", "网络问题！请稍后再试！", "ネットワークエラー！後でもう一度お試しください！", "네트워크 문제! 나중에 다시 시도하세요!");
		put("Pay via:", "付款方式：", "付款方式：", "支払い方法：", "결제 수단:");
		put("Please Wait...", "請稍候...", "请稍候...", "お待ちください...", "잠시만 기다려 주세요...");
		put("Please select:", "請選擇：", "请选择：", "選択してください：", "선택하세요:");
		put("UserId:", "用戶ID：", "用户ID：", "ユーザーID：", "사용자 ID:");
		put("item not found", "找不到商品", "找不到商品", "アイテムが見つかりません", "아이템을 찾을 수 없습니다");
		put("no payment method is supported", "沒有可用的付款方式", "没有可用的付款方式", "利用できる支払い方法がありません", "지원되는 결제 수단이 없습니다");
		put("We Chat", "微信", "微信", "WeChat", "위챗");
		put("Weibo", "微博", "微博", "ウェイボー", "웨이보");
		put("Kakao Talk", "Kakao Talk", "Kakao Talk", "カカオトーク", "카카오톡");
	}

	private static void put(String en, String tw, String cn, String jp, String kr) {
		// Slot order is what getText indexes: 0 Traditional Chinese, 1 Simplified Chinese, 2
		// Japanese, 3 Korean. A repeated English key replaces its earlier entry.
		texts.put(en, new String[] { tw, cn, jp, kr });
	}

	public static void setLocaleStr(String locale) {
		// Setting null makes every later getText return the English key.
		mLocale = locale;
	}

	public static String getLocaleStr() {
		return mLocale;
	}

	public static String getText(String text) {
		String[] translated = texts.get(text);
		// Text with no entry is returned unchanged in every locale, so untranslated strings still
		// display in English.
		if (translated == null || mLocale == null) {
			return text;
		}
		// zh_TW and zh_HK share slot 0; e.g. "Cancel" under "zh_HK" gives "取消" from index 0.
		if (mLocale.equals("zh_TW") || mLocale.equals("zh_HK")) {
			return translated[0];
		} else if (mLocale.equals("zh_CN")) {
			return translated[1];
		} else if (mLocale.equals("ja_JP")) {
			return translated[2];
		} else if (mLocale.equals("ko_KR")) {
			return translated[3];
		}
		// Any other locale, e.g. "en_US" or a bare "zh", gets the English key back.
		return text;
	}
}
