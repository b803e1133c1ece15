/*
 * Walks the service layer from end to end against a live database and storage root. It makes sure
 * a system administrator exists and signs it in, then creates a fresh customer. That customer's
 * admin uploads and checks an image, builds a loop task from program, region, image content and
 * strategy, and publishes it. Each step reads ids that earlier create calls left on their objects,
 * so the order is fixed.
 */
import com.eldabex.server.ISystemUserInfo;
import com.eldabex.server.IUserInfo;
import com.eldabex.server.Storage;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.db.SystemUserTable;
import com.eldabex.server.handle.CustomerHandle;
import com.eldabex.server.handle.FileHandle;
import com.eldabex.server.handle.LoginHandle;
import com.eldabex.server.handle.LoopProgramHandle;
import com.eldabex.server.handle.LoopRectContentHandle;
import com.eldabex.server.handle.LoopRectHandle;
import com.eldabex.server.handle.LoopStrategyHandle;
import com.eldabex.server.handle.LoopTaskHandle;
import com.eldabex.server.handle.MD5;
import com.eldabex.server.model.Customer;
import com.eldabex.server.model.File;
import com.eldabex.server.model.ImageRect;
import com.eldabex.server.model.LoopProgram;
import com.eldabex.server.model.LoopStrategy;
import com.eldabex.server.model.LoopTask;
import com.eldabex.server.model.RectImage;
import com.eldabex.server.model.SystemUser;
import com.eldabex.server.model.User;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Calendar;
import java.util.Date;

import javax.imageio.ImageIO;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The service layer in use, as a web layer calls it: a system administrator creates a customer, the
 * customer's admin uploads an image, builds a loop task around it and publishes it.
 */
public class Example {

	/** The caller's signed-in user, as a web layer would keep it in its session. */
	static class SignedIn implements IUserInfo {
		/**
		 * Pairs the authenticated user with its customer; every IUserInfo getter forwards to one
		 * of them, so neither may be null.
		 */
		final User user;
		final Customer customer;

		SignedIn(User user, Customer customer) {
			this.user = user;
			this.customer = customer;
		}

		public int getUserId() { return user.getUserId(); }
		public String getUserName() { return user.getUserName(); }
		public int getCstmId() { return customer.getCstmId(); }
		public String getShortName() { return customer.getShortName(); }
	}

	public static void main(String[] args) throws Exception {
		// The context is built only for what its startup sets up; no reference is kept and it is
		// never closed.
		new ClassPathXmlApplicationContext("applicationContext.xml");

		// a system administrator with a password of our own, signed in
		DbShell shell = new DbShell();
		// The administrator is created only when missing, so the example can run again; the stored
		// password is the MD5 of the plain text Authenticate receives below.
		if (!SystemUserTable.exist(shell, "example-admin")) {
			SystemUser admin = new SystemUser();
			admin.setUserId(2000);
			admin.setUserName("example-admin");
			admin.setPassword(MD5.getMD5String("example-secret"));
			admin.setDescription("");
			admin.setCreateTime(new Date());
			SystemUserTable.add(shell, admin);
		}
		ISystemUserInfo admin = LoginHandle.Authenticate("example-admin", "example-secret");
		System.out.println("signed in system administrator " + admin.getUserName());

		// a customer, created afresh on each run, and its admin signed in
		CustomerHandle customers = new CustomerHandle(admin);
		// A customer left by an earlier run is removed first, so each run starts empty and the
		// short name is free again.
		Customer old = LoginHandle.getCustomer("example");
		if (old != null)
			customers.remove(old.getCstmId());
		Customer customer = new Customer();
		customer.setCstmName("Example Shops");
		customer.setShortName("example");
		customer.setDescription("");
		customers.create(customer);
		// Reads the stored customer back by short name to get its id; the sign-in below expects
		// this customer to have a user admin with password admin.
		customer = LoginHandle.getCustomer("example");
		IUserInfo user = new SignedIn(LoginHandle.Authenticate(customer.getCstmId(), "admin", "admin"), customer);
		System.out.println("customer " + customer.getCstmId() + ", signed in " + user.getUserName());

		// an image, uploaded and approved
		java.io.File png = java.io.File.createTempFile("example", ".png");
		// Draws a solid orange 320x180 PNG into the temp file that gets uploaded.
		BufferedImage picture = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = picture.createGraphics();
		g.setColor(Color.ORANGE);
		g.fillRect(0, 0, 320, 180);
		g.dispose();
		ImageIO.write(picture, "png", png);
		FileHandle files = new FileHandle(user);
		// check receives what upload returns and yields the checked File, whose id names its file
		// in the customer's file folder.
		File image = files.check(files.upload(png.getAbsolutePath(), "welcome.png", "", 0, 0, ""));
		// Storage is bound to the customer id, so its paths fall under root/customer/<cstmId>/; a
		// file id is written as 16 hex digits, 0x80000001 giving 0000000080000001.
		Storage storage = new Storage(user.getCstmId());
		System.out.println("image " + image.getFileId() + " at " + storage.getFilePath(image.getFileId()));

		// a loop task with a program, an image region holding that image, and a strategy
		LoopTaskHandle tasks = new LoopTaskHandle(user);
		LoopTask task = new LoopTask();
		task.setTaskName("Shop window");
		task.setDescription("");
		// create leaves the new id on the object: program, region, content and strategy all reuse
		// task.getTaskId(), so the task must exist first.
		tasks.create(task);
		LoopProgram program = new LoopProgram();
		program.setTaskId(task.getTaskId());
		program.setProgramName("Welcome");
		program.setDescription("");
		program.setWidth(1280);
		program.setHeight(720);
		new LoopProgramHandle(user).create(program);
		ImageRect region = new ImageRect();
		region.setTaskId(task.getTaskId());
		region.setProgramId(program.getProgramId());
		region.setRectName("Picture");
		region.setDescription("");
		region.setWidth(1280);
		region.setHeight(720);
		new LoopRectHandle(user).create(region);
		RectImage content = new RectImage();
		content.setTaskId(task.getTaskId());
		content.setProgramId(program.getProgramId());
		content.setRectId(region.getRectId());
		content.setFileId(image.getFileId());
		content.setPlayTime(10);
		new LoopRectContentHandle(user).create(content);
		LoopStrategy strategy = new LoopStrategy();
		strategy.setTaskId(task.getTaskId());
		strategy.setStrategyName("Opening hours");
		Calendar day = Calendar.getInstance();
		// The dates run from now to the same time one month later, so the stop day is after the
		// start day.
		strategy.setStartDate(day.getTime());
		day.add(Calendar.MONTH, 1);
		strategy.setStopDate(day.getTime());
		// 127 sets all seven weekday bits, 1 through 64, so the strategy plays every day.
		strategy.setWeekDays(127);
		// The window runs from 32400 s (09:00) to 75600 s (21:00), which meets 0 <= start < stop
		// <= 86400.
		strategy.setStartTime(9 * 3600);
		strategy.setStopTime(21 * 3600);
		new LoopStrategyHandle(user).create(strategy, new String[] { Integer.toString(program.getProgramId()) }, 1);
		System.out.println("task " + task.getTaskId() + ", program " + program.getProgramId() + ", region "
				+ region.getRectId() + ", strategy " + strategy.getStrategyId());

		// publish it
		LoopTask published = tasks.check(task.getTaskId());
		System.out.println("published task " + published.getTaskId() + ", state " + published.getState());
		System.out.println("task list     " + storage.getTaskListPath(task.getTaskId()));
		System.out.println("file list     " + storage.getFileListPath(task.getTaskId()));
		System.out.println("program list  " + storage.getProgramListPath(task.getTaskId()));
		System.out.println("strategy list " + storage.getStrategyListPath(task.getTaskId()));
		// Exits explicitly, ending the process whatever threads are still alive.
		System.exit(0);
	}
}
