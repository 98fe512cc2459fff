/*
 * Loads the cutscene data for one chapter into the shared TextBox. playChapter selects a script by
 * chapter number and writes its dialogue into view.text. It then gives view.images a fresh array
 * with one slot per head file and passes parallel tables to view.loadDatas, followed by
 * view.loadNames. Every numbered case follows that same order, so the text is in place before
 * either loader runs. The view is the only state touched, and a number outside 0 to 28 leaves it
 * as it was.
 */
import javax.microedition.lcdui.Image;

/**
 * Keeps no state of its own apart from the view reference. Each matching call replaces view.text
 * and view.images, so those two fields hold only the most recent chapter's data.
 */
public final class ChapterScript {

	/**
	 * Assigned once in the constructor and never reassigned here, so every chapter writes into the
	 * same TextBox instance.
	 */
	private TextBox view;

	/**
	 * The reference is stored as given, with no null check. A null view fails only later, with a
	 * NullPointerException at the first playChapter call that reaches a numbered case.
	 */
	public ChapterScript(TextBox view) {

		this.view = view;
	}

	// Dialogue lines are separated by '/' and each script ends with '*'.
	final void playChapter(int chapter) {
		// Each numbered case builds its tables as locals, so nothing carries over from one chapter
		// to the next except what the view itself keeps. Java zero-fills new int arrays, so any
		// slot a case leaves unset reads as 0.
		switch (chapter) {

		// Chapter 0 holds 21 dialogue lines, and headIndexes, headKeys and nameIndexes are each
		// sized 21, giving one slot per line. Adding or removing a line in the text means resizing
		// all three and shifting every later headKeys offset.
		case 0: {
			// Worked example: the first line is 21 characters (indices 0 to 20) and its '/' sits
			// at index 21. The second line therefore starts at index 22, which is the value stored
			// in headKeys[1] below.
			view.text = new StringBuffer("师兄，已经练了这么久了，跟我下山去玩会吧。/再等等吧，师父教的雷咒我还没学会呢。/这样下去鬼才晓得你什么时候能学会。/马上就好了，雷光电闪，听我号令！/……/笨蛋，又失败了！/真奇怪，每次施法都感觉灵气充满胸臆却发不出来。/师兄你的天资一定不适合学法术，这么简单的雷咒到现在还不会用。/等等，再来一次的话一定可以成功。/我可没功夫继续陪你修炼了，你自己一个人瞎琢磨吧。/可恶，从刚才起你就在旁边一直给我捣乱还说！/哈哈，不如我去向爹说说，让他赏你一颗无上大补的金丹吧。/谁稀罕那玩意！师叔脾气坏又小气的要死，会把视如珍宝的金丹给我才怪。/伤好了不嫌疼么！看我去告诉爹你又说他坏话。/别！算我不对，我陪你下山去玩好吗？/这才像话，看来应该让爹来监督你修炼才对。/这么恐怖的事情别乱说出来，我们赶快下山吧。/呵呵，那么我们走吧。/师妹，你听到呼救声了吗？/嗯，是山下传来的。/我们快去看看！/*");

			// Each value picks an entry of headFiles for the line at the same index, and all
			// values here lie in 0..12, inside the 13 names. headIndexes[0] is never set, so the
			// first line uses headFiles[0].
			int[] headIndexes = new int[21];
			headIndexes[1] = 7;
			headIndexes[2] = 1;
			headIndexes[3] = 8;
			headIndexes[4] = 9;
			headIndexes[5] = 2;
			headIndexes[6] = 9;
			headIndexes[7] = 1;
			headIndexes[8] = 9;
			headIndexes[9] = 2;
			headIndexes[10] = 10;
			headIndexes[11] = 3;
			headIndexes[12] = 10;
			headIndexes[13] = 4;
			headIndexes[14] = 11;
			headIndexes[15] = 5;
			headIndexes[16] = 9;
			headIndexes[17] = 3;
			headIndexes[18] = 12;
			headIndexes[19] = 6;
			headIndexes[20] = 7;

			// In this case each entry is the StringBuffer index where the matching line begins, so
			// the values rise strictly. headKeys[0] stays 0 for the first line. Changing any
			// line's length shifts every later offset by the same amount.
			int[] headKeys = new int[21];
			headKeys[1] = 22;
			headKeys[2] = 41;
			headKeys[3] = 59;
			headKeys[4] = 76;
			headKeys[5] = 79;
			headKeys[6] = 88;
			headKeys[7] = 112;
			headKeys[8] = 143;
			headKeys[9] = 160;
			headKeys[10] = 185;
			headKeys[11] = 207;
			headKeys[12] = 235;
			headKeys[13] = 269;
			headKeys[14] = 291;
			headKeys[15] = 309;
			headKeys[16] = 330;
			headKeys[17] = 352;
			headKeys[18] = 363;
			headKeys[19] = 376;
			headKeys[20] = 386;

			// Every nonzero value here also appears in headKeys, for example 76 as headKeys[4] and
			// 363 as headKeys[18], so each one falls on a line start. triggerPos[0] keeps its
			// default of 0, which matches the start of the first line.
			int[] triggerPos = new int[10];
			triggerPos[1] = 76;
			triggerPos[2] = 79;
			triggerPos[3] = 88;
			triggerPos[4] = 185;
			triggerPos[5] = 269;
			triggerPos[6] = 291;
			triggerPos[7] = 309;
			triggerPos[8] = 330;
			triggerPos[9] = 363;

			// Sized like triggerPos, with one value per trigger slot. triggerVals[7] is never
			// assigned, so the trigger at offset 309 carries 0.
			int[] triggerVals = new int[10];
			triggerVals[0] = 3;
			triggerVals[1] = 2;
			triggerVals[2] = 3;
			triggerVals[3] = 1;
			triggerVals[4] = 3;
			triggerVals[5] = 3;
			triggerVals[6] = 4;
			triggerVals[8] = 2;
			triggerVals[9] = 4;

			// xs and ys each have 10 entries, the same count as triggerPos and triggerVals. The
			// coordinates alternate between two pairs, (113, 203) and (73, 220).
			int[] xs = new int[] { 113, 73, 113, 73, 73, 113, 73, 113, 73, 73 };
			int[] ys = new int[] { 203, 220, 203, 220, 220, 203, 220, 203, 220,
					220 };
			// There are 13 names, and repeats such as "yq_2" and "wt_2" each take their own
			// position. Because headIndexes refers to positions rather than names, inserting a
			// name here means renumbering the headIndexes values that follow it.
			String[] headFiles = new String[] { "yq_1", "yq_2", "yq_2", "yq_4",
					"yq_4", "yq_6", "yq_7", "wt_1", "wt_2", "wt_3", "wt_2",
					"wt_5", "wt_6" };

			// A new array of headFiles.length null slots replaces the previous chapter's images.
			// With 13 names here it gets 13 slots, one for each name, repeats included.
			view.images = new Image[headFiles.length];
			// This is the only case that passes two highlight values. Every other numbered case
			// passes the single value -1.
			int[] highlights = new int[] { 431, 432 };
			// The argument order is fixed: headIndexes, headKeys, triggerPos, triggerVals, xs, ys,
			// headFiles, highlights. Every case passes them in exactly this order, and swapping
			// two int arrays would still compile, so a reordering would not be caught at build
			// time.
			view.loadDatas(headIndexes, headKeys, triggerPos, triggerVals, xs, ys,
					headFiles, highlights);

			// Two name files. The values in nameIndexes are positions in this array, so here they
			// may only be 0 or 1.
			String[] nameFiles = { "yq", "mt" };
			int[] nameIndexes = new int[21];
			nameIndexes[1] = 1;
			nameIndexes[3] = 1;
			nameIndexes[4] = 1;
			nameIndexes[6] = 1;
			nameIndexes[8] = 1;
			nameIndexes[10] = 1;
			nameIndexes[12] = 1;
			nameIndexes[14] = 1;
			nameIndexes[16] = 1;
			nameIndexes[18] = 1;
			nameIndexes[20] = 1;

			// Called after loadDatas in every numbered case, and after view.text is replaced.
			view.loadNames(nameFiles, nameIndexes);

			// Each case ends with break. Without it, control would fall into the next case and
			// overwrite view.text and images with that chapter's data.
			break;
		}
		// Two lines. The first, "怪物？在哪里？", is 7 characters with its '/' at index 7, so headKeys[1]
		// and triggerPos[1] are both 8.
		case 1: {
			view.text = new StringBuffer("怪物？在哪里？/小心！/*");

			int[] headIndexes = new int[2];
			headIndexes[1] = 1;

			int[] headKeys = new int[2];
			headKeys[1] = 8;

			int[] triggerPos = new int[2];
			triggerPos[1] = 8;

			// This case gives triggerVals two values directly, one for each triggerPos slot,
			// rather than zero-filling and assigning.
			int[] triggerVals = new int[] { 5, 4 };

			int[] xs = new int[] { 101, 85 };
			int[] ys = new int[] { 72, 96 };
			String[] headFiles = new String[] { "yq_7", "wt_2" };

			// Two head files give a two-slot images array.
			view.images = new Image[headFiles.length];
			int[] highlights = new int[] { -1 };
			view.loadDatas(headIndexes, headKeys, triggerPos, triggerVals, xs, ys,
					headFiles, highlights);

			String[] nameFiles = { "yq", "mt" };
			int[] nameIndexes = new int[2];
			nameIndexes[1] = 1;

			view.loadNames(nameFiles, nameIndexes);

			break;
		}
		// Seven lines, so headIndexes, headKeys and nameIndexes each have 7 slots. The first line
		// is 9 characters, which puts headKeys[1] at 10.
		case 2: {
			view.text = new StringBuffer("终于把怪物赶走了。/这里怎么会有怪物，发生什么事了？/两位是天清观的人吧？我这里有封村长的信要送给天玄真人。/给师父的信？我看看。/山路上太危险了，请你们帮我转交给天玄真人，我还得回村子去帮助大伙。/我们先回去把信交给师父吧。/恩，只好先去送信了。/*");

			int[] headIndexes = new int[7];
			headIndexes[1] = 1;
			headIndexes[2] = 3;
			headIndexes[3] = 1;
			headIndexes[4] = 3;
			headIndexes[5] = 1;

			int[] headKeys = new int[7];
			headKeys[1] = 10;
			headKeys[2] = 27;
			headKeys[3] = 55;
			headKeys[4] = 66;
			headKeys[5] = 100;
			headKeys[6] = 114;

			// Only two trigger slots: offset 0 and offset 27, which equals headKeys[2].
			int[] triggerPos = new int[2];
			triggerPos[1] = 27;

			int[] triggerVals = new int[] { 4, 1 };

			int[] xs = new int[] { 55, 76 };
			int[] ys = new int[] { 81, 43 };
			// Four head files, and headIndexes uses indices 0, 1 and 3 of them. "yq_1" at index 2
			// is listed, but no line here selects it.
			String[] headFiles = new String[] { "yq_4", "wt_1", "yq_1", "qf" };

			view.images = new Image[headFiles.length];
			int[] highlights = new int[] { -1 };
			view.loadDatas(headIndexes, headKeys, triggerPos, triggerVals, xs, ys,
					headFiles, highlights);

			// Three name files, and nameIndexes uses all of 0, 1 and 2.
			String[] nameFiles = { "yq", "mt", "qf" };
			int[] nameIndexes = new int[7];
			nameIndexes[1] = 1;
			nameIndexes[2] = 2;
			nameIndexes[3] = 1;
			nameIndexes[4] = 2;
			nameIndexes[5] = 1;

			view.loadNames(nameFiles, nameIndexes);

			break;
		}
		// Chapter 3 has the longest tables, with 33 lines and 16 trigger slots. The first line
		// "师父、师叔。" is 6 characters, so headKeys[1] is 7, which is also triggerPos[1].
		case 3: {
			view.text = new StringBuffer("师父、师叔。/你们两个还知道回来！/师叔饶命！弟子知错了。/爹你为什么突然发脾气！/不是让你们在山顶修炼吗？竟然私自溜出去玩耍！/……/天台，此事暂且作罢，先让我跟旻儿谈谈。/师兄说吧。/旻儿，你修行18年，仙法上始终未有进展，可知为何吗？/是弟子资质驽钝，不堪受教……/非也，本门修仙的根基为隐修，如胎中息子，卵中浑黄，隐修的时间越长根基就越稳固，待得卵破之日方可惊天动地。/原来如此，感谢师父替弟子指点迷津。/呵呵，但也有可能终生突破不了什么界限哦。/不会吧…/为师这次考虑让你们下山修行，使旻儿从历练中领悟仙法。/我可以和师兄一起游山玩水？太好了！ /月琴，别在这儿胡闹，我可不会让你随便下山。/什么嘛…爹越来越多事了。/你…你…越来越没大没小了！/对了。师父，村长有封信给你。/竟然发生这种事情。/师父，信上写了什么？/山下的桑野村昨夜被怪物袭击，伤了不少人。/什么！/此事非同小可，旻天、月琴，你们两个立刻下山去帮助村民解决此事，找出怪物袭击村子的原因。/……/是！弟子遵命。/你跟我来炼丹房一趟。/啊？遵命…/师叔叫我去炼丹房不知道想干什么？/我爹又不会吃了你，快去吧。/这……你得陪着我才行。/唉…居然怕我爹怕成这个样子，再让本姑娘罩你一次吧。/*");

			// headIndexes[0] is set explicitly to 5, so the first line uses headFiles[5] rather
			// than the default headFiles[0]. Unset slots such as 1, 4, 16 and 18 still fall back
			// to index 0.
			int[] headIndexes = new int[33];
			headIndexes[0] = 5;
			headIndexes[2] = 6;
			headIndexes[3] = 10;
			headIndexes[5] = 11;
			headIndexes[6] = 2;
			headIndexes[7] = 1;
			headIndexes[8] = 2;
			headIndexes[9] = 7;
			headIndexes[10] = 2;
			headIndexes[11] = 8;
			headIndexes[12] = 12;
			headIndexes[13] = 6;
			headIndexes[14] = 2;
			headIndexes[15] = 13;
			headIndexes[17] = 11;
			headIndexes[19] = 5;
			headIndexes[20] = 3;
			headIndexes[21] = 5;
			headIndexes[22] = 4;
			headIndexes[23] = 9;
			headIndexes[24] = 2;
			headIndexes[25] = 1;
			headIndexes[26] = 5;
			headIndexes[27] = 1;
			headIndexes[28] = 7;
			headIndexes[29] = 7;
			headIndexes[30] = 12;
			headIndexes[31] = 7;
			headIndexes[32] = 12;

			int[] headKeys = new int[33];
			headKeys[1] = 7;
			headKeys[2] = 18;
			headKeys[3] = 30;
			headKeys[4] = 42;
			headKeys[5] = 65;
			headKeys[6] = 68;
			headKeys[7] = 88;
			headKeys[8] = 94;
			headKeys[9] = 121;
			headKeys[10] = 136;
			headKeys[11] = 189;
			headKeys[12] = 207;
			headKeys[13] = 228;
			headKeys[14] = 233;
			headKeys[15] = 260;
			headKeys[16] = 279;
			headKeys[17] = 301;
			headKeys[18] = 314;
			headKeys[19] = 328;
			headKeys[20] = 343;
			headKeys[21] = 353;
			headKeys[22] = 364;
			headKeys[23] = 385;
			headKeys[24] = 389;
			headKeys[25] = 433;
			headKeys[26] = 436;
			headKeys[27] = 444;
			headKeys[28] = 455;
			headKeys[29] = 461;
			headKeys[30] = 478;
			headKeys[31] = 492;
			headKeys[32] = 504;

			// Each of the 15 nonzero offsets matches a headKeys entry; for example 504 is
			// headKeys[32], the start of the last line.
			int[] triggerPos = new int[16];
			triggerPos[1] = 7;
			triggerPos[2] = 68;
			triggerPos[3] = 88;
			triggerPos[4] = 121;
			triggerPos[5] = 189;
			triggerPos[6] = 228;
			triggerPos[7] = 260;
			triggerPos[8] = 314;
			triggerPos[9] = 328;
			triggerPos[10] = 343;
			triggerPos[11] = 385;
			triggerPos[12] = 444;
			triggerPos[13] = 455;
			triggerPos[14] = 492;
			triggerPos[15] = 504;

			// Slots 5, 7 and 15 are left at 0. The other slots take values from 1 to 4.
			int[] triggerVals = new int[16];
			triggerVals[0] = 4;
			triggerVals[1] = 3;
			triggerVals[2] = 4;
			triggerVals[3] = 1;
			triggerVals[4] = 2;
			triggerVals[6] = 4;
			triggerVals[8] = 3;
			triggerVals[9] = 4;
			triggerVals[10] = 1;
			triggerVals[11] = 4;
			triggerVals[12] = 1;
			triggerVals[13] = 2;
			triggerVals[14] = 2;

			// xs and ys hold 16 entries each, matching the 16 trigger slots. Several coordinate
			// pairs repeat, such as (107, 103).
			int[] xs = new int[] { 107, 125, 107, 125, 107, 107, 107, 86, 125,
					107, 107, 107, 125, 107, 107, 86 };
			int[] ys = new int[] { 103, 70, 69, 70, 103, 103, 103, 106, 70, 103,
					69, 103, 70, 103, 103, 106 };
			// Fourteen head files, and headIndexes reaches 13, the last of them.
			String[] headFiles = new String[] { "tt_1", "tt_2", "tx_1", "tx_2",
					"tx_3", "wt_1", "wt_5", "wt_3", "wt_7", "wt_6", "yq_7",
					"yq_2", "yq_4", "yq_6" };

			view.images = new Image[headFiles.length];
			int[] highlights = new int[] { -1 };
			view.loadDatas(headIndexes, headKeys, triggerPos, triggerVals, xs, ys,
					headFiles, highlights);

			// Four name files, with nameIndexes values from 0 to 3.
			String[] nameFiles = { "yq", "mt", "tx", "tt" };
			int[] nameIndexes = new int[33];
			nameIndexes[0] = 1;
			nameIndexes[1] = 3;
			nameIndexes[2] = 1;
			nameIndexes[4] = 3;
			nameIndexes[6] = 2;
			nameIndexes[7] = 3;
			nameIndexes[8] = 2;
			nameIndexes[9] = 1;
			nameIndexes[10] = 2;
			nameIndexes[11] = 1;
			nameIndexes[13] = 1;
			nameIndexes[14] = 2;
			nameIndexes[16] = 3;
			nameIndexes[18] = 3;
			nameIndexes[19] = 1;
			nameIndexes[20] = 2;
			nameIndexes[21] = 1;
			nameIndexes[22] = 2;
			nameIndexes[23] = 1;
			nameIndexes[24] = 2;
			nameIndexes[25] = 3;
			nameIndexes[26] = 1;
			nameIndexes[27] = 3;
			nameIndexes[28] = 1;
			nameIndexes[29] = 1;
			nameIndexes[31] = 1;

			view.loadNames(nameFiles, nameIndexes);

			break;
		}
		// Seventeen lines and eight trigger slots. headIndexes[0] is not set, so the opening line
		// uses headFiles[0].
		case 4: {
			view.text = new StringBuffer("唉！月琴天性好玩肯定不会放弃这次下山的机会，但是你们可能会遇到什么凶险。/没错，爹如果不让我下山，我肯定会闹个天翻地覆。/师叔不用担心，弟子一定会保护好师妹的。/谁要你保护！人家自己会用法术打败敌人的。/你们两个在一起不闯出什么祸来就奇怪了。旻儿，你知道什么是金丹术吗？/这个……师父从未教过我。/连这都不知道！听好了，凡万物皆有灵，人之灵如仙佛，鸟兽之灵如凤凰、麒麟等。这些灵物的魂魄皆可化为实质的精魄。人类求仙心切，为了获取这些灵物的魂魄作为丹引，犯了不少杀孽。/什么！爹你给我的金丹难道也是用这么残忍的方法炼成的？/我不忍杀生才四处寻找千年雪莲之类的珍贵药材，至今找到的材料只能炼成3颗金丹。/是吗？/旻儿，我这次叫你来就是为了传你金丹之术，这是我花毕生心血写成的金丹决，你可以拿去细细钻研。/另外这炼丹炉也是镇观之宝，用它可以将材料炼制成金丹。/谢谢师叔，但是师叔不是说那些材料千年难求吗？弟子实在没信心能找到什么珍奇材料。/如果下山修行的时候发现什么害人的怪物，我们把它炼成金丹就是了。/尽管是作恶的怪物，但杀生之事还是少做为妙。你们快去帮村民解决困难吧。/弟子遵命，师叔再见。/爹再见。/*");

			int[] headIndexes = new int[17];
			headIndexes[1] = 5;
			headIndexes[2] = 2;
			headIndexes[3] = 5;
			headIndexes[5] = 3;
			headIndexes[6] = 1;
			headIndexes[7] = 7;
			headIndexes[8] = 1;
			headIndexes[9] = 6;
			headIndexes[10] = 1;
			headIndexes[11] = 1;
			headIndexes[12] = 4;
			headIndexes[13] = 5;
			headIndexes[15] = 4;
			headIndexes[16] = 6;

			int[] headKeys = new int[17];
			headKeys[1] = 37;
			headKeys[2] = 61;
			headKeys[3] = 81;
			headKeys[4] = 102;
			headKeys[5] = 136;
			headKeys[6] = 149;
			headKeys[7] = 234;
			headKeys[8] = 261;
			headKeys[9] = 300;
			headKeys[10] = 304;
			headKeys[11] = 350;
			headKeys[12] = 377;
			headKeys[13] = 417;
			headKeys[14] = 449;
			headKeys[15] = 484;
			headKeys[16] = 495;

			int[] triggerPos = new int[8];
			triggerPos[1] = 37;
			triggerPos[2] = 81;
			triggerPos[3] = 136;
			triggerPos[4] = 149;
			triggerPos[5] = 234;
			triggerPos[6] = 449;
			triggerPos[7] = 484;

			// Slots 1 and 7 stay 0, so the triggers at offsets 37 and 484 carry 0.
			int[] triggerVals = new int[8];
			triggerVals[0] = 1;
			triggerVals[2] = 3;
			triggerVals[3] = 2;
			triggerVals[4] = 1;
			triggerVals[5] = 4;
			triggerVals[6] = 1;

			// Eight coordinate pairs, one for each trigger slot, using the values 140, 162 and 163
			// for x.
			int[] xs = new int[] { 162, 140, 140, 163, 162, 140, 162, 163 };
			int[] ys = new int[] { 128, 171, 171, 170, 128, 171, 128, 171 };
			String[] headFiles = new String[] { "tt_3", "tt_2", "wt_1", "wt_3",
					"wt_7", "yq_4", "yq_6", "yq_7" };

			view.images = new Image[headFiles.length];
			int[] highlights = new int[] { -1 };
			view.loadDatas(headIndexes, headKeys, triggerPos, triggerVals, xs, ys,
					headFiles, highlights);

			String[] nameFiles = { "yq", "mt", "tt" };
			int[] nameIndexes = new int[17];
			nameIndexes[0] = 2;
			nameIndexes[2] = 1;
			nameIndexes[4] = 2;
			nameIndexes[5] = 1;
			nameIndexes[6] = 2;
			nameIndexes[8] = 2;
			nameIndexes[10] = 2;
			nameIndexes[11] = 2;
			nameIndexes[12] = 1;
			nameIndexes[14] = 2;
			nameIndexes[15] = 1;

			view.loadNames(nameFiles, nameIndexes);

			break;
		}
		// Ten lines. The first, "你们两位是什么人？", is 9 characters, so the second line starts at offset
		// 10.
		case 5: {
			view.text = new StringBuffer("你们两位是什么人？/天玄师父让我们来解决村里的问题。/天玄真人让你们来帮忙的吗？这下可好了。/究竟发生什么事情了？请详细的跟我们说说。/昨晚突然从山上和森林里窜出无数怪物发疯般的互相撕咬，我们也受这群野性发作的怪物危害，伤了不少人。/这些怪物怎么会突然发狂的？/我也不知道怎么了，在村外的森林深处原本居住着一只名叫封豨的山神，平时绝不会纵容野兽侵犯村子。/是吗？那我们去森林找封豨问问原因吧。/现在森林外到处都是危险的怪物，我让铁匠准备了一些武器，你们可以去找他取用。/好的，我们这就去。/*");

			int[] headIndexes = new int[10];
			headIndexes[1] = 1;
			headIndexes[3] = 4;
			headIndexes[5] = 2;
			headIndexes[7] = 4;
			headIndexes[9] = 3;

			int[] headKeys = new int[10];
			headKeys[1] = 10;
			headKeys[2] = 27;
			headKeys[3] = 47;
			headKeys[4] = 68;
			headKeys[5] = 117;
			headKeys[6] = 131;
			headKeys[7] = 178;
			headKeys[8] = 197;
			headKeys[9] = 235;

			int[] triggerPos = new int[5];
			triggerPos[1] = 10;
			triggerPos[2] = 27;
			triggerPos[3] = 68;
			triggerPos[4] = 235;

			// Only slots 0, 1 and 3 are given values. The triggers at offsets 27 and 235 keep 0.
			int[] triggerVals = new int[5];
			triggerVals[0] = 5;
			triggerVals[1] = 1;
			triggerVals[3] = 3;

			// Every x is 112, and only y changes between 112 and 145.
			int[] xs = new int[] { 112, 112, 112, 112, 112 };
			int[] ys = new int[] { 112, 145, 112, 112, 145 };
			String[] headFiles = new String[] { "cz", "wt_1", "wt_6", "wt_7",
					"yq_1" };

			view.images = new Image[headFiles.length];
			int[] highlights = new int[] { -1 };
			view.loadDatas(headIndexes, headKeys, triggerPos, triggerVals, xs, ys,
					headFiles, highlights);

			String[] nameFiles = { "yq", "mt", "cz" };
			int[] nameIndexes = new int[10];
			nameIndexes[0] = 2;
			nameIndexes[1] = 1;
			nameIndexes[2] = 2;
			nameIndexes[4] = 2;
			nameIndexes[5] = 1;
			nameIndexes[6] = 2;
			nameIndexes[8] = 2;
			nameIndexes[9] = 1;

			view.loadNames(nameFiles, nameIndexes);

			break;
		}
		// Three lines. The first line spans indices 0 to 26 and its '/' sits at index 27, so
		// headKeys[1] and triggerPos[1] are 28.
		case 6: {
			view.text = new StringBuffer("你们准备出村子吗？这些武器拿去吧，遇到怪物也可以防身。/谢谢，这样一来对付那些怪物就更轻松了。/凡事小心，有些怪物可不是单单拿了武器就能对付的，我这还有一些更好的装备卖，你们若有兴趣可以随时来买。/*");

			int[] headIndexes = new int[3];
			headIndexes[1] = 1;

			int[] headKeys = new int[3];
			headKeys[1] = 28;
			headKeys[2] = 48;

			int[] triggerPos = new int[2];
			triggerPos[1] = 28;

			int[] triggerVals = new int[2];
			triggerVals[0] = 4;

			int[] xs = new int[] { 99, 99 };
			int[] ys = new int[] { 88, 126 };
			String[] headFiles = new String[] { "tj", "wt_7" };

			view.images = new Image[headFiles.length];
			int[] highlights = new int[] { -1 };
			view.loadDatas(headIndexes, headKeys, triggerPos, triggerVals, xs, ys,
					headFiles, highlights);

			String[] nameFiles = { "mt", "tj" };
			int[] nameIndexes = new int[3];
			nameIndexes[0] = 1;
			nameIndexes[2] = 1;

			view.loadNames(nameFiles, nameIndexes);

			break;
		}
		// Three short lines. "一群火蛾正在攻击它！" has 10 characters, giving headKeys[1] = 11, and "呜嗷！"
		// adds 4 more with its '/', giving headKeys[2] = 15.
		case 7: {

			view.text = new StringBuffer("一群火蛾正在攻击它！/呜嗷！/小心，它们扑过来了！/*");

			int[] headIndexes = new int[3];
			headIndexes[0] = 1;
			headIndexes[2] = 2;

			int[] headKeys = new int[3];
			headKeys[1] = 11;
			headKeys[2] = 15;

			// This case and chapters 12, 20 and 21 pass a one-element triggerPos holding -1,
			// together with one-element zero-filled triggerVals, xs and ys.
			int[] triggerPos = new int[] { -1 };

			int[] triggerVals = new int[1];

			int[] xs = new int[1];
			int[] ys = new int[1];
			// headIndexes selects positions 0 and 2 here. Nothing selects position 1 ("wt_6").
			String[] headFiles = new String[] { "yz", "wt_6", "yq_7" };

			view.images = new Image[headFiles.length];
			int[] highlights = new int[] { -1 };
			view.loadDatas(headIndexes, headKeys, triggerPos, triggerVals, xs, ys,
					headFiles, highlights);

			String[] nameFiles = { "mt", "yq", "fx" };
			int[] nameIndexes = new int[3];
			nameIndexes[1] = 2;
			nameIndexes[2] = 1;

			view.loadNames(nameFiles, nameIndexes);

			break;
		}
		// Fifteen lines. "呼哧…呼哧…" is 6 characters, so the second line begins at offset 7.
		case 8: {
			view.text = new StringBuffer("呼哧…呼哧…/终于安静下来了。/呼哧…呼…没想到…竟然…被人类所救。/你会说人类的语言！村长说的山神就是你吗？/没错…我就是此山的山神封豨，你们又是谁？竟然能来到这里。/我们是天清观天玄真人的弟子。为何前日无数怪物会发疯般的互相撕咬，以至祸及村里无辜的百姓？/最近山上突然出现一条名叫修蛇的大蛇，它想吞噬我而取代山神的位置，因此我必须选择和手下们一起与它战斗。/除此之外就没有其他办法了吗？/一山尚且不容二虎，何况是我们？那修蛇贪婪无比，来了没多久山中野兽便被它吞去无数，如果再吞噬我成为山神，恐怕整座山的生灵都会被它吞掉。/哼！那条孽蛇竟然敢在天清观底下作恶，我们去帮你除灭它！/修蛇实力远比我强大，我刚才就差点被它的手下丹蛾打败，连我幼小的孙子也被它的手下抓去，你们千万不要大意了。/放心吧，就算出了纰漏我们还有师父做后应，只要师父他出手任何怪物也不在话下。/若是这样请你们一定帮我救回我孙子，现在到处都有丹蛾企图在森林放火，我得守护森林所以不能陪你们一起去打败它。/不过贸然去和它战斗十分鲁莽，师父说过万物皆可相克，一定有什么方法能够克制那条修蛇的力量。/我们去村里打听一下吧。/*");

			int[] headIndexes = new int[15];
			headIndexes[1] = 4;
			headIndexes[3] = 3;
			headIndexes[5] = 1;
			headIndexes[7] = 1;
			headIndexes[9] = 2;
			headIndexes[11] = 4;
			headIndexes[13] = 1;
			headIndexes[14] = 4;

			int[] headKeys = new int[15];
			headKeys[1] = 7;
			headKeys[2] = 16;
			headKeys[3] = 35;
			headKeys[4] = 56;
			headKeys[5] = 85;
			headKeys[6] = 130;
			headKeys[7] = 181;
			headKeys[8] = 196;
			headKeys[9] = 263;
			headKeys[10] = 291;
			headKeys[11] = 344;
			headKeys[12] = 382;
			headKeys[13] = 436;
			headKeys[14] = 481;

			// Trigger offsets 35, 263 and 344 equal headKeys[3], headKeys[9] and headKeys[11].
			int[] triggerPos = new int[4];
			triggerPos[1] = 35;
			triggerPos[2] = 263;
			triggerPos[3] = 344;

			int[] triggerVals = new int[4];
			triggerVals[0] = 1;
			triggerVals[1] = 4;
			triggerVals[2] = 3;

			// Four coordinate pairs to match the four trigger slots, although headFiles has five
			// names.
			int[] xs = new int[] { 196, 160, 160, 142 };
			int[] ys = new int[] { 136, 125, 125, 119 };
			String[] headFiles = new String[] { "yz", "wt_1", "wt_2", "wt_6",
					"yq_6" };

			view.images = new Image[headFiles.length];
			int[] highlights = new int[] { -1 };
			view.loadDatas(headIndexes, headKeys, triggerPos, triggerVals, xs, ys,
					headFiles, highlights);

			String[] nameFiles = { "mt", "yq", "fx" };
			int[] nameIndexes = new int[15];
			nameIndexes[0] = 2;
			nameIndexes[1] = 1;
			nameIndexes[2] = 2;
			nameIndexes[4] = 2;
			nameIndexes[6] = 2;
			nameIndexes[8] = 2;
			nameIndexes[10] = 2;
			nameIndexes[11] = 1;
			nameIndexes[12] = 2;
			nameIndexes[14] = 1;

			view.loadNames(nameFiles, nameIndexes);

			break;
		}
		// Five lines, with the first ("事情发展的怎么样了？") 10 characters long, so headKeys[1] is 11.
		case 9: {
			view.text = new StringBuffer("事情发展的怎么样了？/看来我们得去山洞里打败一条大蛇才能化解这场干戈。/大蛇？我听说用雄黄可以克制蛇类，不知道这情报对你有没有用？/雄黄？去找师叔能要到，但是从这里上山太远了。/村里的郎中有不少雄黄，你可以去找他要。/*");

			int[] headIndexes = new int[5];
			headIndexes[1] = 1;
			headIndexes[3] = 2;

			int[] headKeys = new int[5];
			headKeys[1] = 11;
			headKeys[2] = 36;
			headKeys[3] = 66;
			headKeys[4] = 89;

			int[] triggerPos = new int[3];
			triggerPos[1] = 36;
			triggerPos[2] = 66;

			// Three values, one for each trigger slot: offset 0, offset 36 and offset 66.
			int[] triggerVals = new int[] { 5, 4, 2 };

			int[] xs = new int[] { 87, 87, 86 };
			int[] ys = new int[] { 107, 107, 146 };
			String[] headFiles = new String[] { "qf", "wt_1", "yq_1" };

			view.images = new Image[headFiles.length];
			int[] highlights = new int[] { -1 };
			view.loadDatas(headIndexes, headKeys, triggerPos, triggerVals, xs, ys,
					headFiles, highlights);

			String[] nameFiles = { "mt", "yq", "qf" };
			int[] nameIndexes = new int[5];
			nameIndexes[0] = 2;
			nameIndexes[2] = 2;
			nameIndexes[3] = 1;
			nameIndexes[4] = 2;

			view.loadNames(nameFiles, nameIndexes);

			break;
		}
		// Worked example: "你们来找我有什么事吗？" takes indices 0 to 10 with '/' at 11, giving 12. "你有雄黄吗？"
		// then takes 12 to 17 with '/' at 18, giving headKeys[2] = 19.
		case 10: {
			view.text = new StringBuffer("你们来找我有什么事吗？/你有雄黄吗？/恩，我这里有一些雄黄粉。/我想要一些拿去与蛇战斗。/普通的雄黄粉见光就成剧毒，必须要兑酒才能长期挥发出雄黄特有气味。/我知道了，哪里可以找到酒？/你们可以到村子南边的商店看看，那里也卖酒。/*");

			int[] headIndexes = new int[7];
			headIndexes[1] = 1;
			headIndexes[3] = 1;
			headIndexes[5] = 1;

			int[] headKeys = new int[7];
			headKeys[1] = 12;
			headKeys[2] = 19;
			headKeys[3] = 32;
			headKeys[4] = 45;
			headKeys[5] = 78;
			headKeys[6] = 92;

			int[] triggerPos = new int[3];
			triggerPos[1] = 45;
			triggerPos[2] = 78;

			int[] triggerVals = new int[] { 5, 1, 5 };

			int[] xs = new int[] { 112, 112, 112 };
			int[] ys = new int[] { 114, 114, 145 };
			// Only two head files. Every headIndexes value is 0 or 1, so each line uses one of
			// these two.
			String[] headFiles = new String[] { "ys", "wt_1" };

			view.images = new Image[headFiles.length];
			int[] highlights = new int[] { -1 };
			view.loadDatas(headIndexes, headKeys, triggerPos, triggerVals, xs, ys,
					headFiles, highlights);

			// Name position 1 is "lz" here, and it is used on the even-numbered lines.
			String[] nameFiles = { "mt", "lz" };
			int[] nameIndexes = new int[7];
			nameIndexes[0] = 1;
			nameIndexes[2] = 1;
			nameIndexes[4] = 1;
			nameIndexes[6] = 1;

			view.loadNames(nameFiles, nameIndexes);

			break;
		}
		// Eight lines and five trigger slots. The first line has 18 characters, so headKeys[1] is
		// 19.
		case 11: {
			view.text = new StringBuffer("想要什么尽管说，本店虽小但应有尽有。/我们想要一些酒。/本店酒没多少了，所以价格也比较贵，要500两一瓶。/这么贵！我没这么多钱。/那便宜点……250两？/我买酒可是为了村子的和平去与怪物战斗，你就不能以大局为重贡献点什么吗？/好吧…就送给你了，拿去。/谢谢。/*");

			int[] headIndexes = new int[8];
			headIndexes[1] = 1;
			headIndexes[3] = 2;
			headIndexes[5] = 3;
			headIndexes[7] = 4;

			int[] headKeys = new int[8];
			headKeys[1] = 19;
			headKeys[2] = 28;
			headKeys[3] = 54;
			headKeys[4] = 66;
			headKeys[5] = 78;
			headKeys[6] = 114;
			headKeys[7] = 127;

			int[] triggerPos = new int[5];
			triggerPos[1] = 54;
			triggerPos[2] = 66;
			triggerPos[3] = 78;
			triggerPos[4] = 127;

			// Given inline, with five values matching triggerPos's five slots.
			int[] triggerVals = new int[] { 4, 4, 3, 3, 1 };

			int[] xs = new int[] { 110, 112, 110, 112, 112 };
			int[] ys = new int[] { 97, 145, 97, 145, 145 };
			String[] headFiles = new String[] { "djs", "wt_1", "wt_6", "wt_3",
					"wt_7" };

			view.images = new Image[headFiles.length];
			int[] highlights = new int[] { -1 };
			view.loadDatas(headIndexes, headKeys, triggerPos, triggerVals, xs, ys,
					headFiles, highlights);

			String[] nameFiles = { "mt", "dj" };
			int[] nameIndexes = new int[8];
			nameIndexes[0] = 1;
			nameIndexes[2] = 1;
			nameIndexes[4] = 1;
			nameIndexes[6] = 1;

			view.loadNames(nameFiles, nameIndexes);

			break;
		}
		// Two lines. "糟了！那条大蛇正打算吃掉它！" is 14 characters, so the second line starts at 15.
		case 12: {
			view.text = new StringBuffer("糟了！那条大蛇正打算吃掉它！/嘶吼！/*");

			int[] headIndexes = new int[2];
			headIndexes[1] = 1;

			int[] headKeys = new int[2];
			headKeys[1] = 15;

			int[] triggerPos = new int[] { -1 };

			int[] triggerVals = new int[1];

			int[] xs = new int[1];
			int[] ys = new int[1];
			String[] headFiles = new String[] { "wt_6", "xs" };

			view.images = new Image[headFiles.length];
			int[] highlights = new int[] { -1 };
			view.loadDatas(headIndexes, headKeys, triggerPos, triggerVals, xs, ys,
					headFiles, highlights);

			String[] nameFiles = { "mt", "xs" };
			int[] nameIndexes = new int[2];
			nameIndexes[1] = 1;

			view.loadNames(nameFiles, nameIndexes);

			break;
		}
		// Five lines. "呼呼…终于杀死它了。" has 10 characters (offset 11), and "噗～噗！" plus its '/' makes
		// the next offset 16.
		case 13: {
			view.text = new StringBuffer("呼呼…终于杀死它了。/噗～噗！/别乱动，我们送你回去见那个老野猪。/噗～/哈哈，不乱动了，真乖。/*");

			int[] headIndexes = new int[5];
			headIndexes[1] = 1;
			headIndexes[3] = 1;
			headIndexes[4] = 2;

			int[] headKeys = new int[5];
			headKeys[1] = 11;
			headKeys[2] = 16;
			headKeys[3] = 34;
			headKeys[4] = 37;

			int[] triggerPos = new int[4];
			triggerPos[1] = 16;
			triggerPos[2] = 34;
			triggerPos[3] = 37;

			// Only slot 0 carries a value (1). The triggers at 16, 34 and 37 stay at 0.
			int[] triggerVals = new int[4];
			triggerVals[0] = 1;

			int[] xs = new int[] { 112, 112, 135, 89 };
			int[] ys = new int[] { 150, 150, 164, 152 };
			String[] headFiles = new String[] { "wt_7", "xz", "yq_6" };

			view.images = new Image[headFiles.length];
			int[] highlights = new int[] { -1 };
			view.loadDatas(headIndexes, headKeys, triggerPos, triggerVals, xs, ys,
					headFiles, highlights);

			String[] nameFiles = { "mt", "yq", "xyz" };
			int[] nameIndexes = new int[5];
			nameIndexes[1] = 2;
			nameIndexes[3] = 2;
			nameIndexes[4] = 1;

			view.loadNames(nameFiles, nameIndexes);

			break;
		}
		// Six lines. "哈哈～孙儿你终于回来了。" has 12 characters, so headKeys[1] is 13, and the two-character
		// "噗～" line moves the next start to 16.
		case 14: {
			view.text = new StringBuffer("哈哈～孙儿你终于回来了。/噗～/这样一来山里总算恢复和平了，你们帮我如此大的忙，请收下这些东西作为谢礼。/这些都是师叔一直在找的珍贵药材！/如果爹看到这些东西一定会很高兴的。/我们立刻回山上告诉师叔吧。/*");

			int[] headIndexes = new int[6];
			headIndexes[1] = 1;
			headIndexes[3] = 2;
			headIndexes[4] = 3;
			headIndexes[5] = 2;

			int[] headKeys = new int[6];
			headKeys[1] = 13;
			headKeys[2] = 16;
			headKeys[3] = 53;
			headKeys[4] = 70;
			headKeys[5] = 88;

			int[] triggerPos = new int[3];
			triggerPos[1] = 53;
			triggerPos[2] = 70;

			// Only triggerVals[1] is set (4), so the triggers at offsets 0 and 70 carry 0.
			int[] triggerVals = new int[3];
			triggerVals[1] = 4;

			int[] xs = new int[] { 196, 153, 135 };
			int[] ys = new int[] { 139, 112, 115 };
			String[] headFiles = new String[] { "yz", "xz", "wt_7", "yq_6" };

			view.images = new Image[headFiles.length];
			int[] highlights = new int[] { -1 };
			view.loadDatas(headIndexes, headKeys, triggerPos, triggerVals, xs, ys,
					headFiles, highlights);

			String[] nameFiles = { "mt", "yq", "xyz", "fx" };
			int[] nameIndexes = new int[6];
			nameIndexes[0] = 3;
			nameIndexes[1] = 2;
			nameIndexes[2] = 3;
			nameIndexes[4] = 1;

			view.loadNames(nameFiles, nameIndexes);

			break;
		}
		// Eight lines, each with its own head: headIndexes runs 0, 1, 2, …, 7, one step per line.
		// "师父！" ends at index 2 with '/' at 3, so the second line starts at 4.
		case 15: {
			view.text = new StringBuffer("师父！/小师妹！/老老实实的将雷虎丹交出来，我便放过你们。/哼！雷虎丹乃本门镇观之宝，岂有交给邪门歪道的道理！/非要我动手抢吗？/还跟这老头罗嗦什么！杀掉他算了！/哼！我天玄决不会让你们目的得逞。/愚不可及！那就让我杀了你吧！/*");

			int[] headIndexes = new int[8];
			headIndexes[1] = 1;
			headIndexes[2] = 2;
			headIndexes[3] = 3;
			headIndexes[4] = 4;
			headIndexes[5] = 5;
			headIndexes[6] = 6;
			headIndexes[7] = 7;

			int[] headKeys = new int[8];
			headKeys[1] = 4;
			headKeys[2] = 9;
			headKeys[3] = 30;
			headKeys[4] = 56;
			headKeys[5] = 65;
			headKeys[6] = 82;
			headKeys[7] = 99;

			int[] triggerPos = new int[7];
			triggerPos[1] = 4;
			triggerPos[2] = 9;
			triggerPos[3] = 30;
			triggerPos[4] = 65;
			triggerPos[5] = 82;
			triggerPos[6] = 99;

			int[] triggerVals = new int[] { 4, 4, 4, 3, 3, 3, 3 };

			int[] xs = new int[] { 99, 122, 107, 107, 91, 107, 107 };
			int[] ys = new int[] { 252, 256, 121, 70, 136, 70, 103 };
			String[] headFiles = new String[] { "wt_5", "yq_7", "zyl_1",
					"tx_1", "zyl_2", "sk_1", "tx_4", "zyl_2" };

			view.images = new Image[headFiles.length];
			int[] highlights = new int[] { -1 };
			view.loadDatas(headIndexes, headKeys, triggerPos, triggerVals, xs, ys,
					headFiles, highlights);

			String[] nameFiles = { "tx", "zyl", "sk", "mt", "yq" };
			int[] nameIndexes = new int[8];
			nameIndexes[0] = 3;
			nameIndexes[1] = 4;
			nameIndexes[2] = 1;
			nameIndexes[4] = 1;
			nameIndexes[5] = 2;
			nameIndexes[7] = 1;

			view.loadNames(nameFiles, nameIndexes);

			break;
		}
		// Seven lines. "旻儿？你们怎么在这时候回来！" spans indices 4 to 17 with '/' at 18, so headKeys[2] is
		// 19.
		case 16: {
			view.text = new StringBuffer("师父！/旻儿？你们怎么在这时候回来！/这些漏网之鱼就交给我吧，你对付那老头。/为师挡着他们，你们快随天台逃走！/你们两个快随我来炼丹房！/爹！到底发生什么？/死！腾焰飞芒！/*");

			int[] headIndexes = new int[7];
			headIndexes[1] = 1;
			headIndexes[2] = 2;
			headIndexes[3] = 3;
			headIndexes[4] = 4;
			headIndexes[5] = 5;
			headIndexes[6] = 6;

			int[] headKeys = new int[7];
			headKeys[1] = 4;
			headKeys[2] = 19;
			headKeys[3] = 39;
			headKeys[4] = 56;
			headKeys[5] = 69;
			headKeys[6] = 79;

			int[] triggerPos = new int[5];
			triggerPos[1] = 4;
			triggerPos[2] = 56;
			triggerPos[3] = 69;
			triggerPos[4] = 79;

			// All five trigger slots carry 4.
			int[] triggerVals = new int[] { 4, 4, 4, 4, 4 };

			int[] xs = new int[] { 99, 107, 125, 120, 106 };
			int[] ys = new int[] { 175, 68, 113, 174, 102 };
			// Seven names for seven lines, with headIndexes running 0 through 6.
			String[] headFiles = new String[] { "wt_5", "tx_2", "sk_1", "tx_4",
					"tt_1", "yq_7", "zyl_2" };

			view.images = new Image[headFiles.length];
			int[] highlights = new int[] { -1 };
			view.loadDatas(headIndexes, headKeys, triggerPos, triggerVals, xs, ys,
					headFiles, highlights);

			String[] nameFiles = { "yq", "mt", "tx", "sk", "tt", "zyl" };
			int[] nameIndexes = new int[7];
			nameIndexes[0] = 1;
			nameIndexes[1] = 2;
			nameIndexes[2] = 3;
			nameIndexes[3] = 2;
			nameIndexes[4] = 4;
			nameIndexes[6] = 5;

			view.loadNames(nameFiles, nameIndexes);

			break;
		}
		// Thirteen lines and nine trigger slots. "爹，为什么会变成这样？" is 11 characters, so both
		// headKeys[1] and triggerPos[1] are 12.
		case 17: {
			view.text = new StringBuffer("爹，为什么会变成这样？/听我说，你们立刻从秘道离开这里。/我不走！我要帮师父战斗！/敌人不是你们能对付的！快走吧！/要走也要和师父一起走！/旻儿！你敢不听我话吗！现在没时间让你任性！/师叔…我明白了。/带上这颗雷虎丹进去，千万不能让妖人夺走！/爹，您可千万别丢下我们…/快进去，爹随后就到！/天玄已经被我杀了，你也准备受死吧。/不会让你得逞的！天元金裂！/呜…竟然用这招和我同归于尽…咳咳…可恶！没想到会被伤成这样，只好让山夔来收拾残局了。/*");

			int[] headIndexes = new int[13];
			headIndexes[1] = 1;
			headIndexes[2] = 2;
			headIndexes[3] = 1;
			headIndexes[4] = 2;
			headIndexes[5] = 3;
			headIndexes[6] = 4;
			headIndexes[7] = 1;
			headIndexes[9] = 1;
			headIndexes[10] = 5;
			headIndexes[11] = 3;
			headIndexes[12] = 6;

			int[] headKeys = new int[13];
			headKeys[1] = 12;
			headKeys[2] = 29;
			headKeys[3] = 42;
			headKeys[4] = 58;
			headKeys[5] = 70;
			headKeys[6] = 92;
			headKeys[7] = 101;
			headKeys[8] = 122;
			headKeys[9] = 135;
			headKeys[10] = 146;
			headKeys[11] = 164;
			headKeys[12] = 178;

			int[] triggerPos = new int[9];
			triggerPos[1] = 12;
			triggerPos[2] = 29;
			triggerPos[3] = 70;
			triggerPos[4] = 92;
			triggerPos[5] = 135;
			triggerPos[6] = 146;
			triggerPos[7] = 164;
			triggerPos[8] = 178;

			int[] triggerVals = new int[] { 4, 1, 4, 4, 1, 1, 4, 4, 4 };

			// Nine coordinate pairs for nine triggers. The pair (48, 122) occurs only at slots 6
			// and 8.
			int[] xs = new int[] { 150, 113, 134, 113, 134, 113, 48, 113, 48 };
			int[] ys = new int[] { 165, 173, 172, 173, 172, 173, 122, 173, 122 };
			String[] headFiles = new String[] { "yq_9", "tt_2", "wt_2", "tt_1",
					"wt_6", "zyl_2", "zyl_1" };

			view.images = new Image[headFiles.length];
			int[] highlights = new int[] { -1 };
			view.loadDatas(headIndexes, headKeys, triggerPos, triggerVals, xs, ys,
					headFiles, highlights);

			String[] nameFiles = { "yq", "mt", "tt", "zyl" };
			int[] nameIndexes = new int[13];
			nameIndexes[1] = 2;
			nameIndexes[2] = 1;
			nameIndexes[3] = 2;
			nameIndexes[4] = 1;
			nameIndexes[5] = 2;
			nameIndexes[6] = 1;
			nameIndexes[7] = 2;
			nameIndexes[9] = 2;
			nameIndexes[10] = 3;
			nameIndexes[11] = 2;
			nameIndexes[12] = 3;

			view.loadNames(nameFiles, nameIndexes);

			break;
		}
		// Ten lines. "呜呜…" is 3 characters, giving offset 4, and "月琴…" plus its '/' gives the next
		// offset, 8.
		case 18: {
			view.text = new StringBuffer("呜呜…/月琴…/啊！师兄，你醒来了。/师父呢？师父怎么样了？/呜呜…我也不知道，刚才突然一声巨响就昏下去了。/刚才一声巨响是怎么回事？师叔没有下来吗？/爹不在这里…秘道的入口也被封毁了。/那么我们必须得寻找其他的出口出去。/但是我以前从来没来过这里，不知道该怎么走。/去各处找一下吧，总有其他路可以出去。/*");

			int[] headIndexes = new int[10];
			headIndexes[1] = 1;
			headIndexes[2] = 2;
			headIndexes[3] = 3;
			headIndexes[5] = 4;
			headIndexes[7] = 5;
			headIndexes[8] = 6;
			headIndexes[9] = 5;

			int[] headKeys = new int[10];
			headKeys[1] = 4;
			headKeys[2] = 8;
			headKeys[3] = 19;
			headKeys[4] = 31;
			headKeys[5] = 55;
			headKeys[6] = 76;
			headKeys[7] = 94;
			headKeys[8] = 112;
			headKeys[9] = 134;

			int[] triggerPos = new int[5];
			triggerPos[1] = 4;
			triggerPos[2] = 8;
			triggerPos[3] = 55;
			triggerPos[4] = 94;

			int[] triggerVals = new int[] { 1, 4, 4, 4, 3 };

			int[] xs = new int[] { 112, 80, 112, 71, 71 };
			int[] ys = new int[] { 98, 107, 98, 95, 95 };
			String[] headFiles = new String[] { "yq_9", "wt_8", "yq_6", "wt_5",
					"wt_9", "wt_1", "yq_1" };

			view.images = new Image[headFiles.length];
			int[] highlights = new int[] { -1 };
			view.loadDatas(headIndexes, headKeys, triggerPos, triggerVals, xs, ys,
					headFiles, highlights);

			String[] nameFiles = { "yq", "mt" };
			int[] nameIndexes = new int[10];
			nameIndexes[1] = 1;
			nameIndexes[3] = 1;
			nameIndexes[5] = 1;
			nameIndexes[7] = 1;
			nameIndexes[9] = 1;

			view.loadNames(nameFiles, nameIndexes);

			break;
		}
		// Twenty-seven lines, the most of any chapter after chapter 3. headIndexes[0] is 8, which
		// selects the last name, "qyz", and most even-numbered lines use it as well.
		case 19: {
			view.text = new StringBuffer("什么人扰我闭关修行？/晚辈是天玄真人的弟子旻天，这边的是小师妹凌月琴。/原来是天玄的弟子和天台之女，你们为何来此？/有强敌袭击道观，我们俩被爹送进这里，不知道外面怎么样了。/外面果然起了变故么，是何人竟然如此厉害？/实在不知道敌人是谁，但绝非人类。为何前辈对本派事情如此了解？前辈在这洞中住了多久了？/老夫10多年前就在此闭关修行了，洞外之事也是今天才知道。/敢问前辈是什么人？/老夫是天玄的师伯，道号青阳子。/原来前辈是大师伯祖，请前辈帮我们打败来袭的敌人！/唉…老夫这副身躯枯禅多年，早不堪使用。此事恕我无能为力…/那么请前辈替我们指点离开秘道的途径，因为丹房入口已经被封了。/这秘道过去曾有一条小路和山洞相连，但很久之前就因为塌方而堵住了。/什么！那么我们该怎么办…/若使用雷虎之魂的力量或许能将阻塞的道路打通，只是目前魂魄受损严重，无法发挥出原有的力量…/这…/让我想想…/对了，有办法了。/你身上是否带着本派的镇观之宝炼丹炉？/没错，师伯为什么会知道？/此宝我曾用过多次，若用它重新炼制雷虎之魂，便可治好魂魄所受的伤害。只是需要一些材料，你们速去取来。/是什么材料？/从这里继续深入可发现一个宝库，最近有条银蛇受天台存在库内的金丹灵气吸引而盘踞其中。银蛇性寒属水，它的角刚好可以化解雷虎魂魄受的灼热之气伤害。你们去将银蛇杀掉取其银角回来。/这…要晚辈滥杀生灵。/那银蛇剧毒无比，且曾吞噬了无数生灵，如果让它继续在此吸取金丹灵气成精，恐怕日后会成为人间大患！/晚辈遵命！/将这个铜钥匙带走，你们可以用它打开宝库内的宝箱。/*");

			int[] headIndexes = new int[27];
			headIndexes[0] = 8;
			headIndexes[2] = 8;
			headIndexes[3] = 4;
			headIndexes[4] = 8;
			headIndexes[6] = 8;
			headIndexes[7] = 5;
			headIndexes[8] = 8;
			headIndexes[9] = 1;
			headIndexes[10] = 8;
			headIndexes[11] = 2;
			headIndexes[12] = 8;
			headIndexes[13] = 6;
			headIndexes[14] = 8;
			headIndexes[15] = 2;
			headIndexes[16] = 8;
			headIndexes[17] = 8;
			headIndexes[18] = 8;
			headIndexes[20] = 8;
			headIndexes[21] = 7;
			headIndexes[22] = 8;
			headIndexes[24] = 8;
			headIndexes[25] = 3;
			headIndexes[26] = 8;

			int[] headKeys = new int[27];
			headKeys[1] = 11;
			headKeys[2] = 36;
			headKeys[3] = 58;
			headKeys[4] = 87;
			headKeys[5] = 108;
			headKeys[6] = 151;
			headKeys[7] = 180;
			headKeys[8] = 190;
			headKeys[9] = 206;
			headKeys[10] = 231;
			headKeys[11] = 260;
			headKeys[12] = 291;
			headKeys[13] = 324;
			headKeys[14] = 337;
			headKeys[15] = 382;
			headKeys[16] = 385;
			headKeys[17] = 391;
			headKeys[18] = 400;
			headKeys[19] = 419;
			headKeys[20] = 432;
			headKeys[21] = 482;
			headKeys[22] = 489;
			headKeys[23] = 575;
			headKeys[24] = 586;
			headKeys[25] = 634;
			headKeys[26] = 640;

			// Nine nonzero offsets, all found in headKeys. For example, 634 is headKeys[25].
			int[] triggerPos = new int[10];
			triggerPos[1] = 87;
			triggerPos[2] = 180;
			triggerPos[3] = 206;
			triggerPos[4] = 260;
			triggerPos[5] = 385;
			triggerPos[6] = 391;
			triggerPos[7] = 482;
			triggerPos[8] = 575;
			triggerPos[9] = 634;

			int[] triggerVals = new int[] { 4, 4, 5, 4, 1, 1, 4, 5, 4, 4 };

			int[] xs = new int[] { 124, 124, 144, 124, 124, 124, 124, 144, 124,
					124 };
			int[] ys = new int[] { 101, 101, 134, 133, 133, 101, 101, 134, 133,
					133 };
			String[] headFiles = new String[] { "wt_6", "wt_7", "wt_3", "wt_1",
					"yq_9", "yq_7", "yq_2", "yq_1", "qyz" };

			view.images = new Image[headFiles.length];
			int[] highlights = new int[] { -1 };
			view.loadDatas(headIndexes, headKeys, triggerPos, triggerVals, xs, ys,
					headFiles, highlights);

			// Name position 2 is "qy" here. Lines whose slot is never set (3, 7, 13, 21) use
			// nameFiles[0].
			String[] nameFiles = { "yq", "mt", "qy" };
			int[] nameIndexes = new int[27];
			nameIndexes[0] = 2;
			nameIndexes[1] = 1;
			nameIndexes[2] = 2;
			nameIndexes[4] = 2;
			nameIndexes[5] = 1;
			nameIndexes[6] = 2;
			nameIndexes[8] = 2;
			nameIndexes[9] = 1;
			nameIndexes[10] = 2;
			nameIndexes[11] = 1;
			nameIndexes[12] = 2;
			nameIndexes[14] = 2;
			nameIndexes[15] = 1;
			nameIndexes[16] = 2;
			nameIndexes[17] = 2;
			nameIndexes[18] = 2;
			nameIndexes[19] = 1;
			nameIndexes[20] = 2;
			nameIndexes[22] = 2;
			nameIndexes[23] = 1;
			nameIndexes[24] = 2;
			nameIndexes[25] = 1;
			nameIndexes[26] = 2;

			view.loadNames(nameFiles, nameIndexes);

			break;
		}
		// Three lines. "奇怪，没看到什么蛇啊。" is 11 characters, so headKeys[1] is 12.
		case 20: {
			view.text = new StringBuffer("奇怪，没看到什么蛇啊。/不过还是找到爹炼制的最后一颗金丹，不如你吃了吧。/小心！银蛇就在后面！/*");

			int[] headIndexes = new int[3];
			headIndexes[1] = 1;
			headIndexes[2] = 2;

			int[] headKeys = new int[3];
			headKeys[1] = 12;
			headKeys[2] = 37;

			int[] triggerPos = new int[] { -1 };

			int[] triggerVals = new int[1];

			int[] xs = new int[1];
			int[] ys = new int[1];
			String[] headFiles = new String[] { "wt_1", "yq_6", "wt_2" };

			view.images = new Image[headFiles.length];
			int[] highlights = new int[] { -1 };
			view.loadDatas(headIndexes, headKeys, triggerPos, triggerVals, xs, ys,
					headFiles, highlights);

			String[] nameFiles = { "yq", "mt" };
			int[] nameIndexes = new int[3];
			nameIndexes[0] = 1;
			nameIndexes[2] = 1;

			view.loadNames(nameFiles, nameIndexes);

			break;
		}
		// Two lines. "我们快将它送给青阳前辈吧。" takes indices 0 to 12 with '/' at 13, so the second line
		// starts at 14.
		case 21: {
			view.text = new StringBuffer("我们快将它送给青阳前辈吧。/嗯。/*");

			int[] headIndexes = new int[2];
			headIndexes[1] = 1;

			int[] headKeys = new int[2];
			headKeys[1] = 14;

			int[] triggerPos = new int[] { -1 };

			int[] triggerVals = new int[1];

			int[] xs = new int[1];
			int[] ys = new int[1];
			String[] headFiles = new String[] { "wt_1", "yq_1" };

			view.images = new Image[headFiles.length];
			int[] highlights = new int[] { -1 };
			view.loadDatas(headIndexes, headKeys, triggerPos, triggerVals, xs, ys,
					headFiles, highlights);

			String[] nameFiles = { "yq", "mt" };
			int[] nameIndexes = new int[2];
			nameIndexes[0] = 1;

			view.loadNames(nameFiles, nameIndexes);

			break;
		}
		// Three lines. The second line, "很好，这样就可以使用雷虎之魂了。", runs from 14 to 29 with '/' at 30, so
		// headKeys[2] is 31.
		case 22: {
			view.text = new StringBuffer("前辈，我们把银蛇角带来了。/很好，这样就可以使用雷虎之魂了。/我们一起去被岩石堵住的山洞那里吧。/*");

			int[] headIndexes = new int[3];
			headIndexes[1] = 1;
			headIndexes[2] = 1;

			int[] headKeys = new int[3];
			headKeys[1] = 14;
			headKeys[2] = 31;

			int[] triggerPos = new int[2];
			triggerPos[1] = 14;

			int[] triggerVals = new int[3];
			triggerVals[1] = 1;
			triggerVals[2] = 1;

			int[] xs = new int[] { 124, 124, 124 };
			int[] ys = new int[] { 133, 101, 101 };
			String[] headFiles = new String[] { "wt_1", "qyz" };

			view.images = new Image[headFiles.length];
			int[] highlights = new int[] { -1 };
			view.loadDatas(headIndexes, headKeys, triggerPos, triggerVals, xs, ys,
					headFiles, highlights);

			String[] nameFiles = { "mt", "qy" };
			int[] nameIndexes = new int[3];
			nameIndexes[1] = 1;
			nameIndexes[2] = 1;

			view.loadNames(nameFiles, nameIndexes);

			break;
		}
		// Five lines and two trigger slots. headIndexes[0] is not set, so the opening line uses
		// headFiles[0], "qyz".
		case 23: {
			view.text = new StringBuffer("青龙白虎，队仗纷纭，朱雀玄武，侍卫我轩。/殷雷虎哮！/这样你们就可以出去了，带上雷虎金丹，它能助你们一路上打败强敌。/前辈和我们一起离开吧。/不，我已决定在这里闭关修行一生，你们带着金丹离开这里，以后莫要再回来。/那么晚辈就此告辞。/*");

			int[] headIndexes = new int[5];
			headIndexes[2] = 2;
			headIndexes[4] = 1;

			int[] headKeys = new int[5];
			headKeys[1] = 27;
			headKeys[2] = 59;
			headKeys[3] = 71;
			headKeys[4] = 107;

			int[] triggerPos = new int[2];
			triggerPos[1] = 27;

			int[] triggerVals = new int[] { 4, 1 };

			int[] xs = new int[] { 112, 112 };
			int[] ys = new int[] { 65, 65 };
			String[] headFiles = new String[] { "qyz", "wt_1", "yq_1" };

			view.images = new Image[headFiles.length];
			int[] highlights = new int[] { -1 };
			view.loadDatas(headIndexes, headKeys, triggerPos, triggerVals, xs, ys,
					headFiles, highlights);

			String[] nameFiles = { "yq", "mt", "qy" };
			int[] nameIndexes = new int[5];
			nameIndexes[0] = 2;
			nameIndexes[1] = 2;
			nameIndexes[3] = 2;
			nameIndexes[4] = 1;

			view.loadNames(nameFiles, nameIndexes);

			break;
		}
		// Two lines. "终于出来了。" is 6 characters, so headKeys[1] and triggerPos[1] are both 7.
		case 24: {
			view.text = new StringBuffer("终于出来了。/我们快回去找师父他们。/*");

			int[] headIndexes = new int[2];
			headIndexes[1] = 1;

			int[] headKeys = new int[2];
			headKeys[1] = 7;

			int[] triggerPos = new int[2];
			triggerPos[1] = 7;

			int[] triggerVals = new int[2];
			triggerVals[1] = 4;

			int[] xs = new int[] { 62, 38 };
			int[] ys = new int[] { 161, 159 };
			String[] headFiles = new String[] { "yq_6", "wt_1" };

			view.images = new Image[headFiles.length];
			int[] highlights = new int[] { -1 };
			view.loadDatas(headIndexes, headKeys, triggerPos, triggerVals, xs, ys,
					headFiles, highlights);

			String[] nameFiles = { "mt", "yq" };
			int[] nameIndexes = new int[2];
			nameIndexes[0] = 1;

			view.loadNames(nameFiles, nameIndexes);

			break;
		}
		case 25: {
			view.text = new StringBuffer("雷虎的魂魄到底隐匿到哪去了？祝炎楼连这点事情都办不好，留下个烂摊子让我收拾…/你们竟然还在这里！/什么人！/我师父呢！/哈哈，那老头早被杀了，没想到你们两个又自己送上门来，快告诉我你们将雷虎藏到哪去了！/骗人！师父怎么可能会死？/那里不是尸体吗？/师父…/不想像你师父一样就给我老老实实的束手就擒！/可恶啊！！！/怎么回事？你这小子！/*");

			int[] headIndexes = new int[11];
			headIndexes[1] = 3;
			headIndexes[2] = 1;
			headIndexes[3] = 3;
			headIndexes[4] = 1;
			headIndexes[5] = 2;
			headIndexes[6] = 1;
			headIndexes[7] = 2;
			headIndexes[9] = 3;
			headIndexes[10] = 1;

			int[] headKeys = new int[11];
			headKeys[1] = 39;
			headKeys[2] = 49;
			headKeys[3] = 54;
			headKeys[4] = 60;
			headKeys[5] = 102;
			headKeys[6] = 115;
			headKeys[7] = 124;
			headKeys[8] = 128;
			headKeys[9] = 150;
			headKeys[10] = 157;

			int[] triggerPos = new int[8];
			triggerPos[1] = 39;
			triggerPos[2] = 49;
			triggerPos[3] = 54;
			triggerPos[4] = 102;
			triggerPos[5] = 124;
			triggerPos[6] = 150;
			triggerPos[7] = 157;

			// Given inline, with eight values for eight trigger slots. Only slots 0 and 6 carry 3,
			// and the rest carry 4.
			int[] triggerVals = new int[] { 3, 4, 4, 4, 4, 4, 3, 4 };

			int[] xs = new int[] { 91, 99, 91, 99, 99, 99, 99, 91 };
			int[] ys = new int[] { 134, 176, 134, 176, 176, 176, 176, 134 };
			String[] headFiles = new String[] { "sk_1", "sk_2", "wt_5",
					"wt_10" };

			view.images = new Image[headFiles.length];
			int[] highlights = new int[] { -1 };
			view.loadDatas(headIndexes, headKeys, triggerPos, triggerVals, xs, ys,
					headFiles, highlights);

			String[] nameFiles = { "mt", "sk" };
			int[] nameIndexes = new int[11];
			nameIndexes[0] = 1;
			nameIndexes[2] = 1;
			nameIndexes[4] = 1;
			nameIndexes[6] = 1;
			nameIndexes[8] = 1;
			nameIndexes[10] = 1;

			view.loadNames(nameFiles, nameIndexes);

			break;
		}
		// Three lines. "师父…月琴…告诉我这不是真的…师父会醒来…" is 21 characters, so the second line starts at 22,
		// and "师兄…呜呜…我爹…" plus its '/' makes the third start at 32.
		case 26: {
			view.text = new StringBuffer("师父…月琴…告诉我这不是真的…师父会醒来…/师兄…呜呜…我爹…/师叔怎么样了？快去找找！/*");

			int[] headIndexes = new int[3];
			headIndexes[1] = 1;
			headIndexes[2] = 2;

			int[] headKeys = new int[3];
			headKeys[1] = 22;
			headKeys[2] = 32;

			int[] triggerPos = new int[2];
			triggerPos[1] = 32;

			int[] triggerVals = new int[] { 4, 4 };

			int[] xs = new int[] { 99, 99 };
			int[] ys = new int[] { 175, 175 };
			String[] headFiles = new String[] { "wt_9", "yq_9", "wt_5" };

			view.images = new Image[headFiles.length];
			int[] highlights = new int[] { -1 };
			view.loadDatas(headIndexes, headKeys, triggerPos, triggerVals, xs, ys,
					headFiles, highlights);

			String[] nameFiles = { "mt", "yq" };
			int[] nameIndexes = new int[3];
			nameIndexes[1] = 1;

			view.loadNames(nameFiles, nameIndexes);

			break;
		}
		// Ten lines. The first line is 17 characters, so headKeys[1] is 18.
		case 27: {
			view.text = new StringBuffer("竟然变得这么凄惨…师叔为什么不在？/爹一定是被敌人抓去了，不然不会放着我们不管…/生死有命，节哀顺变吧。天玄师侄虽然身死，但你们尚在人间，当替他们做一番努力，好告慰他在天之灵。/前辈您怎么来了？/丧师之恸我也明白，终究不能放下你们不管，从今天起你们就做我的弟子一起生活下去吧。/抱歉，前辈。害死师父的凶手还有一人。我要立刻动身去找到他为师父报仇！还要去寻找师叔！/嗯…既然你心意已决，我也不再说什么。但你们若要下山可向西到舜城拜访一个叫江天师的人物，他位高权重，又与本门关系良好。或许能帮你们做点什么。/舜城…那么我安葬好师父他们后就动身。/我也跟师兄一起去，说不定能找到我爹。/唉…你们要明白世途艰险，千万要小心行事。/*");

			int[] headIndexes = new int[10];
			headIndexes[1] = 1;
			headIndexes[2] = 2;
			headIndexes[4] = 2;
			headIndexes[5] = 3;
			headIndexes[6] = 2;
			headIndexes[7] = 3;
			headIndexes[8] = 4;
			headIndexes[9] = 2;

			int[] headKeys = new int[10];
			headKeys[1] = 18;
			headKeys[2] = 41;
			headKeys[3] = 89;
			headKeys[4] = 98;
			headKeys[5] = 139;
			headKeys[6] = 182;
			headKeys[7] = 252;
			headKeys[8] = 271;
			headKeys[9] = 290;

			int[] triggerPos = new int[4];
			triggerPos[1] = 41;
			triggerPos[2] = 89;
			triggerPos[3] = 182;

			int[] triggerVals = new int[] { 4, 1, 4, 4 };

			int[] xs = new int[] { 107, 89, 107, 89 };
			int[] ys = new int[] { 173, 152, 173, 152 };
			String[] headFiles = new String[] { "wt_9", "yq_9", "qyz", "wt_1",
					"yq_1" };

			view.images = new Image[headFiles.length];
			int[] highlights = new int[] { -1 };
			view.loadDatas(headIndexes, headKeys, triggerPos, triggerVals, xs, ys,
					headFiles, highlights);

			String[] nameFiles = { "mt", "yq", "qy" };
			int[] nameIndexes = new int[10];
			nameIndexes[1] = 1;
			nameIndexes[2] = 2;
			nameIndexes[4] = 2;
			nameIndexes[6] = 2;
			nameIndexes[8] = 1;
			nameIndexes[9] = 2;

			view.loadNames(nameFiles, nameIndexes);

			break;
		}
		case 28: {
			view.text = new StringBuffer("地狱莲华！/明神辅我，殷雷白虎！/哼！终于让雷虎显身了吗！/天火焰光，炽烈飞凰！/什么！你竟然也能驱使神兽！你究竟是谁？/我是谁和死人无关！看招！/*");

			int[] headIndexes = new int[6];
			headIndexes[1] = 2;
			headIndexes[4] = 1;

			int[] headKeys = new int[6];
			headKeys[1] = 6;
			headKeys[2] = 17;
			headKeys[3] = 30;
			headKeys[4] = 41;
			headKeys[5] = 61;

			int[] triggerPos = new int[1];

			int[] triggerVals = new int[] { -1 };

			int[] xs = new int[1];
			int[] ys = new int[1];
			String[] headFiles = new String[] { "zyl_2", "tx_2", "tx_4" };

			view.images = new Image[headFiles.length];
			int[] highlights = new int[] { -1 };
			view.loadDatas(headIndexes, headKeys, triggerPos, triggerVals, xs, ys,
					headFiles, highlights);

			String[] nameFiles = { "zyl", "tx" };
			int[] nameIndexes = new int[6];
			nameIndexes[1] = 1;
			nameIndexes[4] = 1;

			view.loadNames(nameFiles, nameIndexes);

			break;
		}
		// Any other chapter number, including negative ones, matches no case. view.text and images
		// are left untouched, and neither loader is called.
		default:
			break;
		}
	}
}
